/*
 * Holds the app's enums. Components lists project sections, each pairing a string resource id for
 * its label with a drawable resource id for its icon.
 */
package br.com.lansavel.enums;

import br.com.lansavel.R;

public class Enums {

	public static enum Components {

		/**
		 * Declaration order is the order values() returns, so reordering constants changes any
		 * iteration over components.
		 */
		JUSTIFICATIONS(R.string.justifications, R.drawable.justification), 
		SMART_OBJ(R.string.smart, R.drawable.objetives), 
		BENEFITS(R.string.benefits, R.drawable.benefits), 
		PRODUCTS(R.string.products, R.drawable.products), 
		REQUIREMENTS(R.string.requirements, R.drawable.requirements), 
		EXTERNAL_STAKEHOLDERS(R.string.stakeholders, R.drawable.stakeholders),
		TEAM(R.string.team, R.drawable.team), 
		PREMISES(R.string.premises, R.drawable.premises), 
		DELIVERABLES_GROUP(R.string.deliverables_group, R.drawable.deliverable_in_window), 
		RESTRICTIONS(R.string.restrictions, R.drawable.restrictions), 
		RISKS(R.string.risks, R.drawable.risks), 
		TIMELINE(R.string.timeline, R.drawable.timeline), 
		COSTS(R.string.costs, R.drawable.costs);

		/**
		 * Both fields are Android resource ids, set once by the constructor and never changed.
		 * Pass them to resource lookups rather than displaying them as numbers.
		 */
		private int stringResId;
		private int imageResId;

		private Components(int stringResId, int imageResId) {
			this.stringResId = stringResId;
			this.imageResId = imageResId;
		}

		public int getStringResId() {
			return stringResId;
		}

		public int getImageResId() {
			return imageResId;
		}
	}
}
