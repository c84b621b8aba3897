/*
 * Holds the fixed stats and texts of the nine forms and looks them up by form id, with
 * out-of-range ids falling back to form 1.
 */
package teltenex;

public class FormRegistry {

    public record FormData(
            int id,
            String name,
            float attackDamage,
            float attackSpeed,
            String description
    ) {}

    /**
     * Array position must equal id - 1, because getForm indexes by position and never reads the id
     * field; names carry section-sign formatting codes, so callers can show them as they are.
     */
    private static final FormData[] FORMS = {
            new FormData(1, "\u00a7c\u00a7lREAPER'S SCYTHE", 45.0f, 1.2f, "Teleport forward massacring enemies in path"),
            new FormData(2, "\u00a7c\u00a7lSCYTHE", 50.0f, 1.4f, "Phase scythe sweep through foes"),
            new FormData(3, "\u00a7a\u00a7lCLOVER HAND", 35.0f, 2.5f, "Create luck domain granting invincibility"),
            new FormData(4, "\u00a76\u00a7lCARBINE RIFLE", 1.0f, 1.0f, "Fire precise beam piercing targets"),
            new FormData(5, "\u00a77\u00a7lTITAN HAMMER", 60.0f, 0.8f, "Meteor dive smashing foes and ground"),
            new FormData(6, "\u00a7b\u00a7lFROST BOW", 12.0f, 1.1f, "Unleash ice storm freezing enemies"),
            new FormData(7, "\u00a7d\u00a7lKATANA", 40.0f, 3.0f, "Teleport slash ignites and bleeds foes"),
            new FormData(8, "\u00a75\u00a7lARCANE STAFF", 25.0f, 1.2f, "Summon arcane dome, heavy damage"),
            new FormData(9, "\u00a7e\u00a7lHOLY SCEPTER", 20.0f, 1.4f, "Resurrect allies, heal and cleanse")
    };

    public static FormData getForm(int formId) {
        // Ids outside 1..9 return the first entry instead of throwing, e.g. getForm(0) and
        // getForm(12) both give form 1, which is also what every getter below reports for them.
        if (formId < 1 || formId > 9) return FORMS[0];
        return FORMS[formId - 1];
    }

    public static float getAttackDamage(int formId) {
        return getForm(formId).attackDamage();
    }

    public static float getAttackSpeed(int formId) {
        return getForm(formId).attackSpeed();
    }

    public static String getFormName(int formId) {
        return getForm(formId).name();
    }

    public static String getFormDescription(int formId) {
        return getForm(formId).description();
    }

    /**
     * Uses the same 1..9 bounds as getForm, so callers can tell a real form 1 from the fallback.
     */
    public static boolean isValidForm(int formId) {
        return formId >= 1 && formId <= 9;
    }
}
