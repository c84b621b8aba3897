/*
 * Defines and registers the item data components that carry Crazy Slots state on stacks: form and
 * contract data, form timers, Clover Hand reincarnation state, per-item mana and rifle state. Each
 * is registered under the crazy-slots-zzprrpyz namespace with a Codec for saving and a packet
 * codec for syncing, both built from the matching record below. Registration happens in static
 * field initializers when the class is first initialized, so calling initialize is enough to make
 * sure the components exist before use. The records are immutable; their with-, start-, finish-,
 * clear- and reset methods hand back a record value that callers must write back onto the stack.
 */
package teltenex.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import teltenex.CrazySlots;

import java.util.UUID;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.minecraft.class_9331;

/**
 * Each component is saved and synced under its registered identifier, so changing a namespace or
 * path below means stacks saved under the old identifier no longer map to that component.
 */
public class CrazySlotsComponents {
    
    // Main component for storing CrazySlots data
    public static final class_9331<CrazySlotsData> CRAZY_SLOTS_DATA = class_2378.method_10230(
        class_7923.field_49658,
        class_2960.method_60655("crazy-slots-zzprrpyz", "crazy_slots_data"),
        class_9331.<CrazySlotsData>method_57873()
            .method_57881(CrazySlotsData.CODEC)
            .method_57882(CrazySlotsData.PACKET_CODEC)
            .method_57880()
    );
    
    // Timer component for form-specific timers
    public static final class_9331<TimerData> TIMER_DATA = class_2378.method_10230(
        class_7923.field_49658,
        class_2960.method_60655("crazy-slots-zzprrpyz", "timer_data"),
        class_9331.<TimerData>method_57873()
            .method_57881(TimerData.CODEC)
            .method_57882(TimerData.PACKET_CODEC)
            .method_57880()
    );
    
    // Separate reincarnation state component for Clover Hand (form 3)
    public static final class_9331<CloverReincarnationData> CLOVER_REINCARNATION = class_2378.method_10230(
        class_7923.field_49658,
        class_2960.method_60655("crazy-slots-zzprrpyz", "clover_reincarnation"),
        class_9331.<CloverReincarnationData>method_57873()
            .method_57881(CloverReincarnationData.CODEC)
            .method_57882(CloverReincarnationData.PACKET_CODEC)
            .method_57880()
    );

    // Per-item mana component
    public static final class_9331<ManaData> MANA_DATA = class_2378.method_10230(
        class_7923.field_49658,
        class_2960.method_60655("crazy-slots-zzprrpyz", "mana_data"),
        class_9331.<ManaData>method_57873()
            .method_57881(ManaData.CODEC)
            .method_57882(ManaData.PACKET_CODEC)
            .method_57880()
    );

    // Rifle-specific data (ammo, auto-fire state, reload state, precision aim state)
    public static final class_9331<RifleData> RIFLE_DATA = class_2378.method_10230(
        class_7923.field_49658,
        class_2960.method_60655("crazy-slots-zzprrpyz", "rifle_data"),
        class_9331.<RifleData>method_57873()
            .method_57881(RifleData.CODEC)
            .method_57882(RifleData.PACKET_CODEC)
            .method_57880()
    );
    
    /**
     * Mixes int and long tick fields with millisecond fields; each helper below rebuilds all seven
     * fields and replaces only the ones it names, so adding a field means updating every
     * constructor call here and both codecs.
     */
    public record RifleData(int ammo, long reloadingUntilMs, long precisionCooldownUntilMs, int chargingUntilTick, boolean activePrecision, int lastAutoShotTick, long lastShotTick) {
        /**
         * A chargingUntilTick of -1 marks no precision charge, the value that finishPrecision and
         * cancelPrecision restore; a new rifle has 30 rounds and no timers running.
         */
        public static final RifleData DEFAULT = new RifleData(30, 0L, 0L, -1, false, 0, 0L);

        /**
         * The field names are the saved keys, and fieldOf makes each one required, so saved data
         * missing any of them fails to decode instead of taking a default.
         */
        public static final Codec<RifleData> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                Codec.INT.fieldOf("ammo").forGetter(RifleData::ammo),
                Codec.LONG.fieldOf("reloadingUntilMs").forGetter(RifleData::reloadingUntilMs),
                Codec.LONG.fieldOf("precisionCooldownUntilMs").forGetter(RifleData::precisionCooldownUntilMs),
                Codec.INT.fieldOf("chargingUntilTick").forGetter(RifleData::chargingUntilTick),
                Codec.BOOL.fieldOf("activePrecision").forGetter(RifleData::activePrecision),
                Codec.INT.fieldOf("lastAutoShotTick").forGetter(RifleData::lastAutoShotTick),
                Codec.LONG.fieldOf("lastShotTick").forGetter(RifleData::lastShotTick)
            ).apply(instance, RifleData::new)
        );

        /**
         * The packet codec is positional: the seven pairs must stay in constructor order, and each
         * codec's type must match its getter, or the two sides would read different values.
         */
        public static final class_9139<class_9129, RifleData> PACKET_CODEC =
            class_9139.method_64265(
                class_9135.field_48550, RifleData::ammo,
                class_9135.field_48551, RifleData::reloadingUntilMs,
                class_9135.field_48551, RifleData::precisionCooldownUntilMs,
                class_9135.field_48550, RifleData::chargingUntilTick,
                class_9135.field_48547, RifleData::activePrecision,
                class_9135.field_48550, RifleData::lastAutoShotTick,
                class_9135.field_48551, RifleData::lastShotTick,
                RifleData::new
            );

        /**
         * Negative ammo is clamped, e.g. withAmmo(-2) stores 0.
         */
        public RifleData withAmmo(int a) { return new RifleData(Math.max(0, a), reloadingUntilMs, precisionCooldownUntilMs, chargingUntilTick, activePrecision, lastAutoShotTick, lastShotTick); }
        /**
         * Starting a reload also turns activePrecision off while leaving chargingUntilTick as it
         * was.
         */
        public RifleData startReload(long untilMs) { return new RifleData(ammo, untilMs, precisionCooldownUntilMs, chargingUntilTick, false, lastAutoShotTick, lastShotTick); }
        /**
         * finishReload and cancelReload give the same result: only reloadingUntilMs goes back to
         * 0.
         */
        public RifleData finishReload() { return new RifleData(ammo, 0L, precisionCooldownUntilMs, chargingUntilTick, activePrecision, lastAutoShotTick, lastShotTick); }
        public RifleData cancelReload() { return new RifleData(ammo, 0L, precisionCooldownUntilMs, chargingUntilTick, activePrecision, lastAutoShotTick, lastShotTick); }
        /**
         * The argument is stored in chargingUntilTick and activePrecision is turned on; the
         * precision cooldown is untouched.
         */
        public RifleData startPrecision(int untilTicks) { return new RifleData(ammo, reloadingUntilMs, precisionCooldownUntilMs, untilTicks, true, lastAutoShotTick, lastShotTick); }
        /**
         * Stores the new cooldown, resets charging to -1 and turns precision off.
         */
        public RifleData finishPrecision(long cooldownUntilMs) { return new RifleData(ammo, reloadingUntilMs, cooldownUntilMs, -1, false, lastAutoShotTick, lastShotTick); }
        public RifleData cancelPrecision() { return new RifleData(ammo, reloadingUntilMs, precisionCooldownUntilMs, -1, false, lastAutoShotTick, lastShotTick); }
        public RifleData withLastAutoShotTick(int tick) { return new RifleData(ammo, reloadingUntilMs, precisionCooldownUntilMs, chargingUntilTick, activePrecision, tick, lastShotTick); }
        public RifleData withLastShotTick(long tick) { return new RifleData(ammo, reloadingUntilMs, precisionCooldownUntilMs, chargingUntilTick, activePrecision, lastAutoShotTick, tick); }
    }

    public record ManaData(int mana, long lastUpdateMs) {
        /**
         * New items start with 200 mana and lastUpdateMs 0.
         */
        public static final ManaData DEFAULT = new ManaData(200, 0L);

        public static final Codec<ManaData> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                Codec.INT.fieldOf("mana").forGetter(ManaData::mana),
                Codec.LONG.fieldOf("lastUpdateMs").forGetter(ManaData::lastUpdateMs)
            ).apply(instance, ManaData::new)
        );

        /**
         * Two positional pairs, int then long, in constructor order.
         */
        public static final class_9139<class_9129, ManaData> PACKET_CODEC =
            class_9139.method_56435(
                class_9135.field_48550, ManaData::mana,
                class_9135.field_48551, ManaData::lastUpdateMs,
                ManaData::new
            );
    }
    
    // Called during mod initialization; the components above are registered on class load
    public static void initialize() {
        // Only logs; reaching this method guarantees the static registrations above have already
        // run.
        CrazySlots.LOGGER.info("Registered Crazy Slots data components");
    }

    /**
     * Data component for Crazy Slots items
     */
    public record CrazySlotsData(
        int activeForm,           // 1-9: current forme index
        long lastUsedTime,        // For spin cooldown
        long abilityLastUsedTime, // For ability cooldown
        long expirationTime,      // For form-specific timers
        UUID owner                // Player who owns this item
    ) {
        
        // Default empty data
        public static final CrazySlotsData DEFAULT = new CrazySlotsData(
            1, 0, 0, 0, UUID.fromString("00000000-0000-0000-0000-000000000000")
        );
        
        // Codec for serialization (saving to disk)
        public static final Codec<CrazySlotsData> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                Codec.INT.fieldOf("activeForm").forGetter(CrazySlotsData::activeForm),
                Codec.LONG.fieldOf("lastUsedTime").forGetter(CrazySlotsData::lastUsedTime),
                Codec.LONG.fieldOf("abilityLastUsedTime").forGetter(CrazySlotsData::abilityLastUsedTime),
                Codec.LONG.fieldOf("expirationTime").forGetter(CrazySlotsData::expirationTime),
                Codec.STRING.xmap(UUID::fromString, UUID::toString).fieldOf("owner").forGetter(CrazySlotsData::owner)
            ).apply(instance, CrazySlotsData::new)
        );
        
        // Packet codec for network syncing
        public static final class_9139<class_9129, CrazySlotsData> PACKET_CODEC =
            class_9139.method_56906(
                class_9135.field_48550,
                CrazySlotsData::activeForm,
                class_9135.field_48551,
                CrazySlotsData::lastUsedTime,
                class_9135.field_48551,
                CrazySlotsData::abilityLastUsedTime,
                class_9135.field_48551,
                CrazySlotsData::expirationTime,
                class_9135.field_48554.method_56432(UUID::fromString, UUID::toString),
                    CrazySlotsData::owner,
                    CrazySlotsData::new
            );
        
        // Validation helper
        public boolean isValidForm() {
            // Forms 1 through 9 inclusive are valid; DEFAULT uses form 1.
            return activeForm >= 1 && activeForm <= 9;
        }
        
        /**
         * Example: lastUsedTime 7000 and currentTime 10000 give a gap of 3000, which passes, while
         * 9999 gives 2999, which fails; both conditions must hold.
         */
        public boolean canUseSpin(long currentTime) {
            // Spinning requires the 3 second cooldown and no active contract.
            boolean cd = (currentTime - lastUsedTime) >= 3000L;
            // A contract is treated as running only while expirationTime is above 0, so a running
            // contract blocks spinning whatever the cooldown says.
            boolean contractInactive = expirationTime <= 0L;
            return cd && contractInactive;
        }
        
        public boolean canUseAbility(long currentTime, long cooldownMs) {
            // Inclusive: a gap equal to cooldownMs is enough, and a cooldownMs of 0 or less passes
            // whenever currentTime is not earlier than abilityLastUsedTime.
            return (currentTime - abilityLastUsedTime) >= cooldownMs;
        }
        
        public CrazySlotsData withAbilityUsed(long newTime) {
            // Only the ability timestamp changes; spin time, form, contract and owner are kept.
            return new CrazySlotsData(activeForm, lastUsedTime, newTime, expirationTime, owner);
        }
        
        public CrazySlotsData withNewForm(int newForm, long currentTime) {
            // The spin timestamp becomes currentTime, so the next canUseSpin waits a full 3000 ms,
            // and expiration goes to 0, so the ticker and the spin check both see no contract.
            return new CrazySlotsData(newForm, currentTime, abilityLastUsedTime, 0, owner); // Reset expiration
        }
    }
    
    /**
     * Data component for form-specific timers
     */
    public record TimerData(
        long startTime,    // When timer started
        int formId         // Which forme this timer belongs to
    ) {
        /**
         * Start time 0 and form id 0, the value the ticker writes when a contract ends.
         */
        public static final TimerData DEFAULT = new TimerData(0, 0);
        
        /**
         * Both keys are required, so saved data without startTime or formId fails to decode.
         */
        public static final Codec<TimerData> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                Codec.LONG.fieldOf("startTime").forGetter(TimerData::startTime),
                Codec.INT.fieldOf("formId").forGetter(TimerData::formId)
            ).apply(instance, TimerData::new)
        );
        
        /**
         * Long then int, in constructor order; reordering would desync the two sides.
         */
        public static final class_9139<class_9129, TimerData> PACKET_CODEC =
                class_9139.method_56435(
                        class_9135.field_48551,
                        TimerData::startTime,
                        class_9135.field_48550,
                        TimerData::formId,
                        TimerData::new
            );
    }

    /**
     * Dedicated Clover Hand reincarnation component.
     */
    public record CloverReincarnationData(
        boolean usedThisLife,
        long pendingUntilMs,
        double anchorX,
        double anchorY,
        double anchorZ
    ) {
        /**
         * Not used this life, nothing pending and the anchor at the origin.
         */
        public static final CloverReincarnationData DEFAULT = new CloverReincarnationData(false, 0L, 0.0D, 0.0D, 0.0D);

        /**
         * All five keys are required; the anchor is saved as three separate doubles.
         */
        public static final Codec<CloverReincarnationData> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                Codec.BOOL.fieldOf("usedThisLife").forGetter(CloverReincarnationData::usedThisLife),
                Codec.LONG.fieldOf("pendingUntilMs").forGetter(CloverReincarnationData::pendingUntilMs),
                Codec.DOUBLE.fieldOf("anchorX").forGetter(CloverReincarnationData::anchorX),
                Codec.DOUBLE.fieldOf("anchorY").forGetter(CloverReincarnationData::anchorY),
                Codec.DOUBLE.fieldOf("anchorZ").forGetter(CloverReincarnationData::anchorZ)
            ).apply(instance, CloverReincarnationData::new)
        );

        /**
         * Five positional pairs, the flag, the long time and three double coordinates, in
         * constructor order.
         */
        public static final class_9139<class_9129, CloverReincarnationData> PACKET_CODEC =
            class_9139.method_56906(
                class_9135.field_48547, CloverReincarnationData::usedThisLife,
                class_9135.field_48551, CloverReincarnationData::pendingUntilMs,
                class_9135.field_48553, CloverReincarnationData::anchorX,
                class_9135.field_48553, CloverReincarnationData::anchorY,
                class_9135.field_48553, CloverReincarnationData::anchorZ,
                CloverReincarnationData::new
            );

        public CloverReincarnationData withPending(long untilMs, double x, double y, double z) {
            // Recording a pending reincarnation also marks it used for this life; nothing here
            // checks whether it was already used.
            return new CloverReincarnationData(true, untilMs, x, y, z);
        }

        public boolean isPendingActive(long nowMs) {
            // A pendingUntilMs of 0 means nothing is pending; the bound is inclusive, so with
            // pendingUntilMs 5000 a call at 5000 returns true and one at 5001 returns false.
            return pendingUntilMs > 0L && nowMs <= pendingUntilMs;
        }

        public CloverReincarnationData clearPending() {
            // Keeps usedThisLife so the once-per-life flag survives, but zeroes the pending time
            // and the anchor.
            return new CloverReincarnationData(usedThisLife, 0L, 0.0D, 0.0D, 0.0D);
        }

        public CloverReincarnationData resetForNewLife() {
            // Ignores the current state and returns the shared DEFAULT, clearing the flag along
            // with any pending time.
            return DEFAULT;
        }
    }
}
