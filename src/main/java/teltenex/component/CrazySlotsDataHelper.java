package teltenex.component;

import java.util.UUID;

/**
 * Utility helpers for CrazySlotsData.
 * Keeps contract start/expiration behavior out of the data record itself.
 */
public final class CrazySlotsDataHelper {
    private CrazySlotsDataHelper() {}

    public static boolean isContractActive(CrazySlotsComponents.CrazySlotsData data) {
        return data.expirationTime() > 0L;
    }

    public static long nenRemainingMs(CrazySlotsComponents.CrazySlotsData data) {
        return Math.max(0L, data.expirationTime());
    }

    /**
     * Create updated CrazySlotsData representing a new contract start for the provided form.
     */
    public static CrazySlotsComponents.CrazySlotsData startContract(CrazySlotsComponents.CrazySlotsData data, int formId, long now, UUID owner) {
        long exp = 300000L;
        return new CrazySlotsComponents.CrazySlotsData(formId, now, 0L, exp, owner);
    }

    public static CrazySlotsComponents.TimerData startTimer(long now, int formId) {
        return new CrazySlotsComponents.TimerData(now, formId);
    }
}
