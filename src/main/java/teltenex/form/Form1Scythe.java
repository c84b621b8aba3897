package teltenex.form;

import teltenex.sound.ModSounds;
import teltenex.util.DamageUtil;
import teltenex.util.TaskScheduler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

/**
 * Реализация пассивов и активок для формы "Жнец" (id = 1).
 * Жнец: удар по конусу с добиванием целей с HP не выше 30%
 * Изъять Суть: рывок вперёд с уроном по пути
 * Пассив: Знамение Ужаса (аура + метка слабых целей)
 */
public final class Form1Scythe {
    private Form1Scythe() {}

    public static final int FORM_ID = 1;
    public static final long ABILITY_COOLDOWN_MS = 10000L;

    // Активка: Жнец
    private static final int REAP_DAMAGE = 45;
    private static final int REAP_RANGE_BLOCKS = 8;
    private static final int REAP_MAX_TARGETS = 15;

    // Активка: Изъять Суть
    private static final int HARVEST_TELEPORT_BLOCKS = 15;
    private static final int HARVEST_PATH_DAMAGE = 75;
    private static final int HARVEST_MAX_TARGETS = 15;
    /**
     * Healing is granted once per killed entity. With 15 targets that is up to 150 per cast.
     */
    private static final int HARVEST_HEAL_PER_KILL = 10;

    // Пассив: Знамение Ужаса (Aura + Mark Tracking)
    private static final int MARK_SCAN_INTERVAL_TICKS = 20; // 1 sec
    private static final double MARK_RADIUS = 10.0;
    private static final int MARK_MAX_TARGETS = 15;
    private static final double MARK_HEALTH_THRESHOLD = 0.30; // 30%
    /**
     * One second matches the 20-tick scan spacing, so each scan refreshes the mark before it
     * lapses.
     */
    private static final long MARK_DURATION_MS = 1000L; // Срок действия метки

    // state
    private static final Map<UUID, Long> MARKED = new HashMap<>(); // uuid -> expire at ms
    private static final Map<UUID, Integer> HARVEST_STACKS = new HashMap<>(); // uuid -> stacks

    /**
     * Runs only for a player attacker in a class_3218 world against a live target. The main target
     * takes its hit before the cone, and the cone never hits it again.
     */
    public static void onPostHit(class_1937 world, class_1309 target, class_1309 attacker) {
        if (!(world instanceof class_3218 sw)) return;
        if (!(attacker instanceof class_1657 p)) return;
        if (target == null || target.method_31481() || !target.method_5805()) return;

        // SFX: кастомный слеш-звук + удар
        if (ModSounds.REAPER_SLASH != null) {
            world.method_43128(null, attacker.method_23317(), attacker.method_23318(), attacker.method_23321(), ModSounds.REAPER_SLASH, class_3419.field_15248, 0.7f, 1.0f);
        } else {
            world.method_43128(null, attacker.method_23317(), attacker.method_23318(), attacker.method_23321(), class_3417.field_14706, class_3419.field_15248, 0.7f, 1.0f);
            world.method_43128(null, attacker.method_23317(), attacker.method_23318(), attacker.method_23321(), class_3417.field_14588, class_3419.field_15248, 0.7f, 1.0f);
        }
        // VFX: кольцо частиц вокруг цели
        for (int i = 0; i < 8; i++) {
            // 8 points 45° apart on a 0.8-block ring, half a block below the target's position.
            double ang = (i / 8.0) * Math.PI * 2;
            double rx = target.method_23317() + Math.cos(ang) * 0.8;
            double rz = target.method_23321() + Math.sin(ang) * 0.8;
            safeParticle(sw, class_2398.field_11227, rx, target.method_23318() - 0.5, rz, 1, 0,0,0,0);
        }

        // Основной удар + instant kill при HP не выше 30%
        applyReapHit(sw, p, target);

        // AOE косой конус радиусом REAP_RANGE_BLOCKS, до REAP_MAX_TARGETS целей
        double range = REAP_RANGE_BLOCKS; // 8 блоков
        class_243 eye = p.method_33571();
        class_243 dir = p.method_5828(1.0f).method_1029();
        // The cube is 16 blocks wide around the eye; the distance check below trims it to an
        // 8-block sphere.
        class_238 box = new class_238(
                eye.method_1031(-range, -range, -range),
                eye.method_1031(range, range, range)
        );
        List<class_1309> ents = sw.method_8390(class_1309.class, box,
                e -> e != null && e != p && e != target && e.method_5805());
        int count = 0;
        for (class_1309 e : ents) {
            // Caps extra targets at 15, so one hit can strike up to 16 entities.
            if (count >= REAP_MAX_TARGETS) break;
            if (e == null || e.method_31481() || !e.method_5805()) continue;
            // Aims at the target's mid-height rather than its feet.
            class_243 to = e.method_19538().method_1031(0, e.method_17682()*0.5, 0).method_1020(eye);
            double dist = to.method_1033();
            // Skips near-zero distances, which cannot be normalised into a direction.
            if (dist > range || dist <= 0.0001) continue;
            class_243 ndir = to.method_1029();
            // -0.707 is cos 135°, so the cone spans 270°. Only targets within 45° of straight
            // behind are skipped.
            double dot = dir.method_1026(ndir); // > -0.707 ~ в пределах 135° от взгляда
            if (dot > -0.707) {
                applyReapHit(sw, p, e);
                count++;
            }
        }
    }

    /**
     * The HP ratio is read before damage. At 30% or less the target is executed with 9999 damage
     * and gets no effect; the maxHp guard avoids dividing by zero.
     */
    private static void applyReapHit(class_3218 sw, class_1657 p, class_1309 target) {
        if (target == null || !target.method_5805()) return;
        float maxHp = target.method_6063();
        float hp = target.method_6032();
        if (maxHp > 0.0001f && hp / maxHp <= 0.3f) {
            // Instant execute ≤30%
            DamageUtil.safeDamage(sw, target, p, 9999.0f);
            safeParticle(sw, class_2398.field_23114, target.method_23317(), target.method_23323(0.6), target.method_23321(), 50, 0.5, 0.5, 0.5, 0.0);
        } else {
            float base = REAP_DAMAGE;
            // Бонус урона по метке (Знамение Ужаса)
            if (isMarked(target)) {
                // A marked target takes 45 * 1.5 = 67.5.
                base *= 1.5f;
            }
            DamageUtil.safeDamage(sw, target, p, base);
            // Эффект на 10 сек
            target.method_6092(new class_1293(class_1294.field_5920, 200, 3));
        }
    }

    private static void scheduleBleeding(class_3218 sw, class_1657 p, class_1309 target, int ticks) {
        final int[] done = {0};
        TaskScheduler.scheduleRepeating(sw, it -> {
            if (!target.method_5805() || target.method_31481()) return true;
            DamageUtil.safeDamage(sw, target, p, 1.0f);
            safeParticle(sw, class_2398.field_22248, target.method_23317(), target.method_23323(0.6), target.method_23321(), 2, 0.15, 0.15, 0.15, 0.0);
            done[0]++;
            return done[0] >= ticks;
        }, 40 /*2s*/, 40 /*2s*/);
    }

    private static void spawnArcParticles(class_3218 sw, class_1657 p, int count) {
        class_243 eye = p.method_19538().method_1031(0, p.method_17682()*0.5, 0);
        class_243 dir = p.method_5828(1.0f).method_1029();
        class_243 right = new class_243(-dir.field_1350, 0, dir.field_1352).method_1029();
        for (int i = 0; i < count; i++) {
            double t = (double) i / (count - 1);
            double a = class_3532.method_16436(t, -Math.PI/2, Math.PI/2);
            class_243 p0 = dir.method_1024((float) a).method_1021(1.2);
            class_243 pos = eye.method_1019(p0).method_1019(right.method_1021(Math.sin(a)*0.6));
            // дуга из двух типов частиц
            safeParticle(sw, class_2398.field_11208, pos.field_1352, pos.field_1351, pos.field_1350, 1, 0.15,0.15,0.15, 0.0);
            if (i < 30) safeParticle(sw, class_2398.field_11237, pos.field_1352, pos.field_1351, pos.field_1350, 1, 0.15,0.15,0.15, 0.0);
        }
    }

    // Изъять Суть
    /**
     * Попытка телепортироваться вперёд на HARVEST_TELEPORT_BLOCKS с учётом коллизий. Наносит урон по пути.
     * @return true, если телепорт был выполнен
     */
    public static boolean trySoulHarvest(class_1657 p) {
        class_1937 w = p.method_37908();
        if (!(w instanceof class_3218 sw)) return false;

        // Подбор безопасной позиции по raycast в текущем мире
        class_243 start = p.method_33571();
        class_243 dir = p.method_5828(1.0f).method_1029();
        // The end point starts 15 blocks along the look direction from the eye.
        class_243 end = start.method_1019(dir.method_1021(HARVEST_TELEPORT_BLOCKS));
        class_3965 hit = w.method_17742(new class_3959(start, end, class_3959.class_3960.field_17558, class_3959.class_242.field_1347, p));
        if (hit.method_17783() == class_239.class_240.field_1332) {
            class_243 hp = hit.method_17784();
            double dist = hp.method_1025(start);
            if (dist < 0.25) return false; // слишком близко к стене
            // Отводим назад чуть‑чуть от грани
            end = hp.method_1020(dir.method_1021(0.75));
        } else {
            // Без стены: точка считалась от глаз, опускаем её до уровня ног
            end = end.method_1031(0, p.method_23318() - start.field_1351, 0);
        }

        // Проверим, что итоговая позиция «свободна» в лёгком смысле
        class_2338 postPos = class_2338.method_49638(end);
        // The end block and the one above must both pass, giving a two-block-tall space.
        if (!w.method_22347(postPos) || !w.method_22347(postPos.method_10084())) {
            return false;
        }

        // Коридор пути для поиска целей
        class_243 from = p.method_19538();
        // The corridor runs at foot height from the start to the end and is grown by 1.5 on every
        // side.
        class_238 path = new class_238(from, new class_243(end.field_1352, from.field_1351, end.field_1350)).method_1014(1.5);

        // Тонкий «шлейф» между точками
        spawnHarvestTrail(sw, from, end, 30);
        // SFX: уникальный звук, если есть, иначе fallback
        if (ModSounds.SOUL_HARVEST != null) {
            w.method_43128(null, p.method_23317(), p.method_23318(), p.method_23321(), ModSounds.SOUL_HARVEST, class_3419.field_15248, 0.8f, 1.0f);
        } else {
            w.method_43128(null, p.method_23317(), p.method_23318(), p.method_23321(), class_3417.field_14879, class_3419.field_15248, 0.7f, 1.0f);
        }
        // Параллельно нанесём урон по сущностям в коридоре
        List<class_1309> ents = sw.method_8390(class_1309.class, path, e -> e != null && e.method_5805() && e != p);
        int hits = 0;
        int kills = 0;
        for (class_1309 e : ents) {
            // At most 15 entities take damage, whether or not they die.
            if (hits >= HARVEST_MAX_TARGETS) break;
            if (e == null || e.method_31481() || !e.method_5805()) continue;
            // +50% урона к помеченным целям
            float dmg = HARVEST_PATH_DAMAGE * (isMarked(e) ? 1.5f : 1.0f);
            DamageUtil.safeDamage(sw, e, p, dmg);
            hits++;
            // A kill counts only if the entity is no longer alive right after this damage.
            if (!e.method_5805()) {
                kills++;
                // Небольшой хилл игроку за убийство
                p.method_6025(HARVEST_HEAL_PER_KILL);
                safeParticle(sw, class_2398.field_11207, e.method_23317(), e.method_23323(0.8), e.method_23321(), 10, 0.15,0.2,0.15, 0.0);
            }
        }

        // Выполняем телепорт
        p.method_5859(end.field_1352, end.field_1351, end.field_1350);
        // VFX на старте и на финише
        // Старт
        safeParticle(sw, class_2398.field_11248, from.field_1352, from.field_1351 + 1.0, from.field_1350, 30, 0.6,0.6,0.6, 0.0);
        safeParticle(sw, class_2398.field_11207, from.field_1352, from.field_1351 + 1.0, from.field_1350, 20, 0.6,0.6,0.6, 0.0);
        safeParticle(sw, class_2398.field_23114, from.field_1352, from.field_1351 - 0.5, from.field_1350, 10, 0.2,0.2,0.2, 0.0);
        // Финиш
        safeParticle(sw, class_2398.field_11248, end.field_1352, end.field_1351 + 1.0, end.field_1350, 30, 0.6,0.6,0.6, 0.0);
        safeParticle(sw, class_2398.field_11207, end.field_1352, end.field_1351 + 1.0, end.field_1350, 20, 0.6,0.6,0.6, 0.0);
        safeParticle(sw, class_2398.field_23114, end.field_1352, end.field_1351 - 0.5, end.field_1350, 10, 0.2,0.2,0.2, 0.0);
        w.method_43128(null, end.field_1352, end.field_1351, end.field_1350, class_3417.field_15136, class_3419.field_15248, 0.7f, 1.0f);

        // Баффы после абилки, по 20с каждый
        p.method_6092(new class_1293(class_1294.field_5910, 400, 2, true, true)); // уровень 3 (amp=2)
        p.method_6092(new class_1293(class_1294.field_5904, 400, 1, true, true)); // уровень 2 (amp=1)
        p.method_6092(new class_1293(class_1294.field_5907, 400, 0, true, true)); // уровень 1 (amp=0)

        // Стаки за убийства (макс 3) и дополнительный эффект
        if (kills > 0) {
            // Stacks add kills but cap at 3: 2 stacks plus 4 kills gives 3.
            int stacks = Math.min(3, HARVEST_STACKS.getOrDefault(p.method_5667(), 0) + kills);
            HARVEST_STACKS.put(p.method_5667(), stacks);
            p.method_6092(new class_1293(class_1294.field_5910, 40 * 4, 0, true, true)); // 8с
        }
        return true;
    }

    private static void spawnHarvestTrail(class_3218 sw, class_243 a, class_243 b, int count) {
        int segs = 15; // компактный и читаемый шлейф
        // t runs from 1/15 to 1, so the trail includes the end point but not the start.
        for (int i = 0; i < segs; i++) {
            double t = (i + 1) / (double) segs;
            class_243 p = a.method_35590(b, t);
            // компактный шлейф вдоль траектории
            safeParticle(sw, class_2398.field_22246, p.field_1352, p.field_1351 - 0.3, p.field_1350, 1, 0.15, 0.15, 0.15, 0.0);
        }
    }

    /**
     * Пассив аура/метка.
     * Вызываем каждый тик, но обрабатываем логику раз в секунду.
     * Помечаем до 15 целей <=30% HP в радиусе 10.
     */
    public static void tickPassive(class_3218 sw, class_1657 p) {
        // Keyed to world time, so scans for every player fall on the same ticks.
        if (sw.method_8510() % MARK_SCAN_INTERVAL_TICKS != 0) return;
        long now = System.currentTimeMillis();

        // чистим истёкшие метки
        MARKED.entrySet().removeIf(en -> en.getValue() < now);

        // Аура ужаса: эффект на всех рядом
        class_238 aura = new class_238(p.method_23317() - MARK_RADIUS, p.method_23318() - MARK_RADIUS, p.method_23321() - MARK_RADIUS,
                p.method_23317() + MARK_RADIUS, p.method_23318() + MARK_RADIUS, p.method_23321() + MARK_RADIUS);
        List<class_1309> scared = sw.method_8390(class_1309.class, aura, e -> e != null && e.method_5805() && e != p);
        for (class_1309 e : scared) {
            // 25 ticks outlasts the 20-tick scan spacing, so the effect does not lapse while a
            // target stays in range.
            e.method_6092(new class_1293(class_1294.field_5911, 25, 4, true, true));
        }

        // Подбор кандидатов для метки
        int count = 0;
        // Reuses the aura list, so only entities alive at query time are candidates, capped at 15.
        for (class_1309 e : scared) {
            if (count >= MARK_MAX_TARGETS) break;
            double hp = e.method_6032();
            double max = e.method_6063();
            if (max <= 0.0001) continue;
            if (hp / max <= MARK_HEALTH_THRESHOLD) {
                // Накладываем эффект метки на 1 сек
                e.method_6092(new class_1293(class_1294.field_5912, 20, 0, true, false));
                // put overwrites the old expiry, extending the mark.
                MARKED.put(e.method_5667(), now + MARK_DURATION_MS);
                count++;
                // Слэши вокруг
                spawnOrbitParticles(sw, e, 10);
            }
        }
        // Тихий звук метки (если были новые метки)
        if (count > 0) {
            sw.method_43128(null, p.method_23317(), p.method_23318(), p.method_23321(), class_3417.field_17265, class_3419.field_15248, 0.7f, 0.5f);
        }

        // Частицы вокруг игрока
        safeParticle(sw, class_2398.field_23114, p.method_23317(), p.method_23318() + 1.0, p.method_23321(), 3, 0.35, 0.35, 0.35, 0.0);
    }

    private static void spawnOrbitParticles(class_3218 sw, class_1309 e, int count) {
        // кольцо «слэшей» вокруг цели
        class_243 center = e.method_19538().method_1031(0, e.method_17682()*0.5, 0);
        for (int i = 0; i < count; i++) {
            double ang = (i / (double) count) * Math.PI * 2;
            double rx = center.field_1352 + Math.cos(ang) * 0.8;
            double rz = center.field_1350 + Math.sin(ang) * 0.8;
            safeParticle(sw, class_2398.field_11208, rx, center.field_1351, rz, 1, 0.02,0.02,0.02, 0.0);
        }
    }

    private static boolean isMarked(class_1297 e) {
        // Checks expiry at call time, so an expired entry not yet pruned counts as unmarked.
        return e != null && MARKED.containsKey(e.method_5667()) && MARKED.get(e.method_5667()) > System.currentTimeMillis();
    }

    // Спавн частиц с разбросом по умолчанию, только в серверном мире
    private static void safeParticle(class_1937 world, class_2394 type, double x, double y, double z, int count) {
        if (world instanceof class_3218 sw) {
            safeParticle(sw, type, x, y, z, count, 0.3, 0.3, 0.3, 0.01);
        }
    }

    // Безопасный спавн частиц с подавлением мигания, когда камера смотрит в лицо эффекту
    private static void safeParticle(class_3218 sw, class_2394 type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        try {
            // Если хотя бы один игрок стоит слишком близко и смотрит на точку — смещаем частицы за спину
            for (class_1657 pl : sw.method_18456()) {
                class_243 eye = pl.method_33571();
                class_243 look = pl.method_5828(1.0f).method_1029();
                class_243 to = new class_243(x - eye.field_1352, y - eye.field_1351, z - eye.field_1350);
                double dist = to.method_1033();
                // Only players within 3 blocks of the point are considered.
                if (dist > 0.0001 && dist <= 3.0) {
                    class_243 dir = to.method_1029();
                    double facing = look.method_1026(dir);
                    // 0.5 is cos 60°, so the point must lie within 60° of the player's look.
                    if (facing > 0.5) { // в лоб
                        // Смещаем по оси, противоположной взгляду
                        x = pl.method_23317() - look.field_1352 * 1.0;
                        z = pl.method_23321() - look.field_1350 * 1.0;
                        y = pl.method_23318();
                        break;
                    }
                }
            }
            // Caps each spawn at 50 particles.
            sw.method_65096(type, x, y, z, Math.min(count, 50), dx, dy, dz, speed);
        } catch (Throwable ignored) {}
    }
}
