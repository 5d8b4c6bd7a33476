package unnamed;

/**
 * A skill with a charge counter (limited uses): extra param 0 is the number of charges.
 */
public final class ChargeSkill extends EffectBase {
	private int charge;

	public ChargeSkill() {
	}

	protected final void loadExtra(short[] extra) {
		if (extra.length > 0) {
			charge = extra[0];
		}
	}

	/** Gets the charges left; 0 = none, the skill is then cast on the caster itself. */
	public final int getCharge() {
		return charge;
	}

}
