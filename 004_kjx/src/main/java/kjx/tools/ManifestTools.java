package kjx.tools;

/**
 * Manifest helper class.
 */
public class ManifestTools {
	/**
	 * Returns the Implementation-Version of the jar that holds the class, or null when there is none.
	 */
	public static String getImplementationVersion(Class<?> pClass) {
		Package wPackage = pClass.getPackage();
		return wPackage == null ? null : wPackage.getImplementationVersion();
	}
}
