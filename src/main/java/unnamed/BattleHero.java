package unnamed;

import org.lorrarix.micro.game.AnimationData;

/**
 * The hero's unit in a fight, built from the HeroData: hit points, attack and defence come from
 * the hero, the timed item effects are the hero's own, and the skills are the hero's skill list,
 * which the quick slots index. The charge (the gauge) fills from the hero's hits and from item
 * scripts; a full charge starts the rage.
 */
public final class BattleHero extends BattleUnit {

	// Run speed, distance kept from the target's spot when attacking, and the spot an attacker
	// aims at on the hero.
	private static final int RUN_SPEED = 12, ATTACK_SPACING = 40, SIDE_OFFSET = 0;

	// Turn gauge size and gain per update, charge size and how much it drains per round.
	private static final int MAX_STAMINA = 100, STAMINA_GAIN = 5, MAX_CHARGE = 100, CHARGE_STEP = 10;

	/**
	 * BattleCanvas.scrollTowards moves the camera's rest after a skill by half of it. It stays 0:
	 * BattleUnit.update ends the hero's action only once the camera rests on his spot.
	 */
	public int width;

	private HeroData hero;

	// The tutorial tips, or null in a fight started from the map.
	private String[] tips;

	public BattleHero(AnimationData anim, BattleCanvas battle, HeroData hero, String[] tips) {
		super(anim, RUN_SPEED, ATTACK_SPACING, SIDE_OFFSET, battle);
		this.hero = hero;
		this.tips = tips;
		this.nameKey = "易天一";
		this.itemManager = hero.getBag();
		this.stats = hero.getStorage();
		this.attackSkills = hero.skills;
		// The same sums the attribute page shows: own attack or defence plus the worn gear's.
		this.baseMaxPower = hero.getMaxHp();
		this.baseAttack = hero.getAtk() + hero.getGearAttack();
		this.baseDefense = hero.getDef() + hero.getGearDefense();
		this.baseMaxStamina = MAX_STAMINA;
		this.baseSpeed = STAMINA_GAIN;
		this.maxBattleGauge = MAX_CHARGE;
		this.offsetY = -40;
		// The fight starts from the hero's current hit points, not from baseMaxPower.
		setPower(hero.getCurrentHp());
	}

	/**
	 * The skill a quick slot value stands for; its animation field lists the four item names
	 * the skill needs.
	 */
	public final ActionData getSlotSkill(byte index) {
		// index must be a skill id below attackSkills.length, never the -1 of an empty hotkey.
		return this.attackSkills[index];
	}

	/**
	 * Queues the skill a quick slot holds.
	 */
	public final void useSlotSkill(byte index) {
		tryAddAttack(getSlotSkill(index));
	}

	/**
	 * Skill 0 is the basic attack.
	 */
	public final ActionData getBasicSkill() {
		return this.attackSkills[0];
	}

	/**
	 * One enemy's share of a hit on all enemies (attacker.attackALL): the damage of
	 * attacker.attack(gain) dealt to that enemy. An enemy other than the current target dies at
	 * once when it is left with no hit points, as the current target does at the clip's end.
	 */
	public final void attack(int gain, EnemyUnit enemy) {
		// performAttack works on the current opponent, so the enemy is swapped in for this one hit
		// and the real target put back after.
		BattleUnit target = getOpponent();
		setOpponent(enemy);
		performAttack(gain);
		setOpponent(target);
		// The current target is left out here, as its death comes at the end of the attack clip.
		if (enemy != target && enemy.isActive() && enemy.getPower() == 0) {
			enemy.die();
		}
	}

	public final int getChargeStep() {
		return CHARGE_STEP;
	}

	/**
	 * Always true in a fight from the map. In the tutorial it holds once a skill is bound to a
	 * digit key.
	 */
	public final boolean hasFinishedTutorial() {
		if (this.tips == null) {
			return true;
		}
		// -1 marks an empty hotkey; any slot holding a skill id counts.
		byte[] slots = this.hero.getHotkeys();
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] >= 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A full charge starts the rage: BattleCanvas shows the 暴怒 banner, doubles damage and
	 * waives costs until the charge has drained.
	 */
	public final void setGauge(int gameGauge) {
		super.setGauge(gameGauge);
		// The isRaging check keeps a charge that stays full during the rage from restarting the
		// banner.
		if (getGauge() == getMaxGauge() && !this.battle.isRaging()) {
			this.battle.setRaging(true);
			this.battle.restartBanner();
		}
	}

	/**
	 * The hero's hits fill the charge: performAttack adds the gain only while guarding is set.
	 */
	public final void onAttackStart() {
		setGuarding(true);
	}

	/**
	 * BattleUnit resolves only a dying enemy, so a hero who dies on the enemy's turn ends the
	 * fight here. On the hero's own turn BattleCanvas.setInBattle does it.
	 */
	protected final void updateState(boolean targetAttack) {
		super.updateState(targetAttack);
		// getActor() tells the enemy's turn from the hero's own, where the fight is ended
		// elsewhere.
		if (isDying() && this.battle.getActor() != this) {
			this.battle.onHeroDefeated();
		}
	}
}
