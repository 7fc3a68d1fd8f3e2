/*
 * Builds one enemy combatant from its own config plus a shared enemy config, and drives its battle
 * choices and defeat rewards. The constructor parses skills, drop table and carried items, fixes a
 * level, writes it into expressionEvaluator as "lv", and only then evaluates the stat formulas, so
 * every formula can read that level. Each update acts only at full stamina: it either attacks
 * through tryUseSkill or, for the second AI type, may use a carried item when low on power.
 * updateState can chain further attacks while attacking, and die hands out experience, gold and
 * random drops through the battle object.
 */
package unnamed;

import java.io.IOException;

public final class EnemyUnit extends BattleUnit {
    /**
     * Formulas shared by every enemy, loaded once when the class initializes; if loading throws
     * IOException the trace is printed and the field stays null.
     */
    private static org.lorrarix.micro.util.ConfigFile enemyConfig;
    private int aiType;
    private int gold;
    private int experience;
    /**
     * Parallel arrays: dropNames[i] is dropped with percent chance dropRates[i]; a name is nulled
     * once it has dropped.
     */
    private String[] dropNames;
    private int[] dropRates;
    private int dropCount;
    int slot;
    private HeroData hero;

    static {
        try {
            enemyConfig = new org.lorrarix.micro.util.ConfigFile("/config_enemy.str");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public EnemyUnit(org.lorrarix.micro.game.AnimationData[] animData, int slot, org.lorrarix.micro.util.ConfigFile cfg, BattleCanvas bc, HeroData rh) {
        // The animation is chosen by slot, and the three integer settings must be plain decimal
        // text or parseInt throws NumberFormatException.
        super(animData[slot], Integer.parseInt(cfg.get("移动速度")), Integer.parseInt(cfg.get("攻击偏移")), Integer.parseInt(cfg.get("防御偏移")), bc);
        this.slot = slot;
        this.hero = rh;
        this.itemManager = new Inventory();
        this.stats = new EntryTotals();
        // Skills are comma-separated, each entry split on "|" into at least twelve fields; fields
        // 2, 3, 9 and 10 are formulas, and field 8 counts as true only for the exact text "true".
        String[] skillEntries = org.lorrarix.micro.util.GameUtil.split(cfg.get("普通技能"), ",");
        this.attackSkills = new ActionData[skillEntries.length];
        for (int i = 0; i < skillEntries.length; i += 1) {
            skillEntries[i] = skillEntries[i].trim();
            String[] fields = org.lorrarix.micro.util.GameUtil.split(skillEntries[i], "|");
            // A blank entry leaves a null slot in attackSkills, which tryUseSkill skips.
            if (skillEntries[i].length() > 0) {
                this.attackSkills[i] = new ActionData(fields[0], fields[1], (int) expressionEvaluator.evaluate(fields[2]), (int) expressionEvaluator.evaluate(fields[3]), fields[4], fields[5], fields[6], fields[7], fields[8].equals("true"), (int) expressionEvaluator.evaluate(fields[9]), (int) expressionEvaluator.evaluate(fields[10]), fields[11]);
            }
        }
        // Each drop entry gives a name and, as its first parameter, a formula for its percent
        // chance; a blank entry leaves name null and rate 0, so die never drops it.
        String[] dropEntries = org.lorrarix.micro.util.GameUtil.split(cfg.get("掉落物品"), ",");
        this.dropNames = new String[dropEntries.length];
        this.dropRates = new int[dropEntries.length];
        // dropCount caps how many distinct items die may hand out.
        this.dropCount = Integer.parseInt(cfg.get("掉落数量"));
        for (int i2 = 0; i2 < dropEntries.length; i2 += 1) {
            dropEntries[i2] = dropEntries[i2].trim();
            if (dropEntries[i2].length() > 0) {
                this.dropNames[i2] = Share.extractName(dropEntries[i2]);
                this.dropRates[i2] = (int) expressionEvaluator.evaluate(Share.parseParams(dropEntries[i2])[0]);
            }
        }
        String[] carryEntries = org.lorrarix.micro.util.GameUtil.split(cfg.get("携带物品"), ",");
        // Unlike skill and drop entries, carried-item entries are not trimmed before the emptiness
        // test.
        for (int i3 = 0; i3 < carryEntries.length; i3 += 1) {
            if (carryEntries[i3].length() > 0) {
                this.itemManager.add(new Item(Share.extractName(carryEntries[i3]), (int) expressionEvaluator.evaluate(Share.parseParams(carryEntries[i3])[0])));
            }
        }
        String terminalSkill = cfg.get("终极技能").trim();
        if (terminalSkill.length() > 0) {
            org.lorrarix.micro.util.GameUtil.split(terminalSkill, "|");
        }
        // These bounds are evaluated before "lv" is assigned below.
        int minLv = (int) expressionEvaluator.evaluate(cfg.get("最低等级"));
        int maxLv = (int) expressionEvaluator.evaluate(cfg.get("最高等级"));
        this.nameKey = cfg.get("名字");
        // Without RPG mode the level is always minLv. Otherwise a random level is capped at the
        // hero's level and floored at minLv: min 3, max 8, roll 7, hero 5 gives min(7,5)=5, then
        // max(5,3)=5; with hero level 2 it gives min(7,2)=2, then max(2,3)=3.
        if (bc.noRpg) {
            expressionEvaluator.evaluate(new StringBuffer().append("lv=").append(minLv).toString());
        } else {
            int randomAdjusted = org.lorrarix.micro.util.GameUtil.random(minLv, maxLv);
            int enemyLevel = Math.max(Math.min(randomAdjusted, rh.getLevel()), minLv);
            expressionEvaluator.evaluate(new StringBuffer().append("lv=").append(enemyLevel).toString());
        }
        // Each stat takes the shared formula for the chosen level and, for most stats, adds a
        // random modifier drawn between this enemy's minimum and maximum modifier formulas.
        this.baseMaxPower = (int) (((double) ((int) expressionEvaluator.evaluate(enemyConfig.get("生命值"))))) + org.lorrarix.micro.util.GameUtil.random((int) expressionEvaluator.evaluate(cfg.get("最小生命修正值")), (int) expressionEvaluator.evaluate(cfg.get("最大生命修正值")));
        this.baseMaxStamina = (int) expressionEvaluator.evaluate(cfg.get("体力值"));
        // Clamped at 0 so a large negative modifier cannot give a negative value.
        this.baseSpeed = Math.max((int) expressionEvaluator.evaluate(enemyConfig.get("体力恢复")) + org.lorrarix.micro.util.GameUtil.random((int) expressionEvaluator.evaluate(cfg.get("最小体力恢复修正值")), (int) expressionEvaluator.evaluate(cfg.get("最大体力恢复修正值"))), 0);
        this.baseAttack = (int) (0.0d + expressionEvaluator.evaluate(enemyConfig.get("攻击")));
        this.baseDefense = (int) (expressionEvaluator.evaluate(enemyConfig.get("防御")) + org.lorrarix.micro.util.GameUtil.random((int) expressionEvaluator.evaluate(cfg.get("最小防御修正值")), (int) expressionEvaluator.evaluate(cfg.get("最大防御修正值"))));
        this.energy = (int) (0.0d + expressionEvaluator.evaluate(cfg.get("反击率")));
        this.baseCrit = (int) (0.0d + expressionEvaluator.evaluate(enemyConfig.get("会心一击")));
        this.experience = (int) (((double) ((int) expressionEvaluator.evaluate(enemyConfig.get("经验值")))) + org.lorrarix.micro.util.GameUtil.random((int) expressionEvaluator.evaluate(cfg.get("最小经验修正值")), (int) expressionEvaluator.evaluate(cfg.get("最大经验修正值"))));
        this.gold = (int) (((double) ((int) expressionEvaluator.evaluate(enemyConfig.get("金钱")))) + org.lorrarix.micro.util.GameUtil.random((int) expressionEvaluator.evaluate(cfg.get("最小金钱修正值")), (int) expressionEvaluator.evaluate(cfg.get("最大金钱修正值"))));
        this.aiType = parseAiType(cfg.get("AI类型"));
        this.offsetX = (int) expressionEvaluator.evaluate(cfg.get("战斗数值起点水平偏移"));
        this.offsetY = (int) expressionEvaluator.evaluate(cfg.get("战斗数值起点垂直偏移"));
        // The enemy starts at full power.
        setPower(this.baseMaxPower);
    }

    public final boolean update() {
        // Acts only while active, the battle is running and stamina is exactly full; in every case
        // the base update still runs afterwards.
        if (!(!isActive() || !this.battle.isInBattle() || getStamina() != getMaxStamina())) {
            switch (this.aiType) {
                case 0:
                    tryUseSkill();
                    break;
                case 1:
                    // Integer percent of remaining power, e.g. 19 of 100 gives 19, which falls in
                    // the 20-or-less band.
                    int hpPercent = (getPower() * 100) / getMaxPower();
                    Item item;
                    // With a type-1 item on hand: at 20% or less it is used on a 50 in 100 chance,
                    // at 40% or less on 30 in 100, otherwise the enemy attacks; with no such item
                    // it always attacks.
                    if ((item = this.itemManager.randomOfType(1)) != null) {
                        if (hpPercent <= 20) {
                            if (org.lorrarix.micro.util.GameUtil.chance(50, 100)) {
                                useItem(item);
                                break;
                            }
                            tryUseSkill();
                            break;
                        } else if (hpPercent <= 40) {
                            if (org.lorrarix.micro.util.GameUtil.chance(30, 100)) {
                                useItem(item);
                                break;
                            }
                            tryUseSkill();
                            break;
                        } else {
                            tryUseSkill();
                            break;
                        }
                    }
                    tryUseSkill();
                    break;
            }
        }
        return super.update();
    }

    public final void die() {
        super.die();
        // Rewards are given only when the battle has an RPG state; gold is skipped for AI type 0.
        if (this.battle.getRpg() != null) {
            this.battle.addExp(this.experience);
            if (this.aiType != 0) {
                this.battle.addGold(this.gold);
            }
            int dropped = 0;
            boolean dropsLeft;
            // This keeps looping until dropCount items drop, and each name can drop only once. It
            // stops early once no entry with a rate above zero is left to drop.
            do {
                dropsLeft = false;
                for (int i = 0; i < this.dropNames.length; i++) {
                    System.out.println(new StringBuffer().append("Drop Rate[").append(this.dropRates[i]).append("][").append(this.hero.getDropBonus()).append("][").append(this.hero.getExtraDropBonus()).append("]").toString());
                    // The chance scales the base rate by the hero's two bonuses: rate 30 with
                    // bonuses 20 and 10 gives 30 * 130 / 100 = 39 in 100.
                    if (this.dropNames[i] != null && org.lorrarix.micro.util.GameUtil.chance((this.dropRates[i] * (100 + this.hero.getDropBonus() + this.hero.getExtraDropBonus())) / 100, 100)) {
                        this.battle.addReward(new Item(this.dropNames[i]));
                        dropped++;
                        this.dropNames[i] = null;
                    }
                    // Recomputed on each pass so the outer loop ends once every still-undropped
                    // entry has rate 0.
                    dropsLeft |= this.dropNames[i] != null && this.dropRates[i] > 0;
                    if (dropped == this.dropCount) {
                        break;
                    }
                }
            } while (dropped < this.dropCount && dropsLeft);
        }
    }

    private boolean isStunned() {
        return false;
    }

    /**
     * With no gauge, or gauge not yet full, the candidates are the skills whose cost fits current
     * stamina; with a full gauge they are the skills whose power the gauge covers. One candidate
     * is then chosen at random and queued through tryAddAttack. counterOffset is reset to 0 first,
     * and false means nothing was affordable.
     */
    private boolean tryUseSkill() {
        this.counterOffset = 0;
        int candidateCount = 0;
        int stamina = getStamina();
        int gauge = getGauge();
        int maxGauge = getMaxGauge();
        if (maxGauge <= 0 || gauge < maxGauge) {
            for (int i = 0; i < this.attackSkills.length; i++) {
                if (this.attackSkills[i] != null && stamina >= this.attackSkills[i].cost) {
                    candidateCount++;
                }
            }
        } else {
            for (int j = 0; j < this.attackSkills.length; j++) {
                if (this.attackSkills[j] != null && gauge >= this.attackSkills[j].power) {
                    candidateCount++;
                }
            }
        }
        if (candidateCount > 0) {
            // The pick walks over the same affordable skills that were counted above.
            int target = org.lorrarix.micro.util.GameUtil.random(1, candidateCount);
            int foundIdx = 0;
            for (int i2 = 0; i2 < this.attackSkills.length; i2++) {
                if (this.attackSkills[i2] != null && (maxGauge <= 0 || gauge < maxGauge ? stamina >= this.attackSkills[i2].cost : gauge >= this.attackSkills[i2].power)) {
                    foundIdx++;
                    if (foundIdx == target) {
                        tryAddAttack(this.attackSkills[i2]);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Only the two listed strings map to types; any other value falls back to type 0.
     */
    private int parseAiType(String s) {
        return s.equals("动物") ? 0 : s.equals("人类") ? 1 : 0;
    }

    protected final void updateState(boolean forceRestore) {
        // While an attack is playing and no forced restore is asked for, another skill is tried on
        // a 65 in 100 chance, or whenever the opponent is guarding.
        if (isAttacking() && !forceRestore) {
            switch (this.aiType) {
                case 0:
                case 1:
                    if (!isStunned()) {
                        if (org.lorrarix.micro.util.GameUtil.chance(65, 100)) {
                            tryUseSkill();
                        } else if (getOpponent().isGuarding()) {
                            tryUseSkill();
                        }
                    }
                    break;
            }
        }
        super.updateState(forceRestore);
    }
}
