/*
 * Class initialization calls loadBundledLibrary; both methods have empty bodies.
 */
package app.util.loader;

public class NativeLoader {
	static {
		loadBundledLibrary();
	}

	private static void loadBundledLibrary() {
	}

	public static void loadLibrary(String library) {
	}
}
