package f.a.b.toolbar;

import androidx.appcompat.app.a;

public class ActionBarConfigurator {

	private static void setAllFlags(a actionBar, boolean val) {
		// Only the first call uses the argument. The other two are fixed.
		actionBar.t(val);
		actionBar.u(false);
		actionBar.r(true);
	}

	public static void configure(a toolbarActionbar) {
		setAllFlags(toolbarActionbar, true);
	}

}
