package kjx.tools;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * Manifest helper class.
 */
public class ManifestTools {
	/**
	 * Returns the Implementation-Version of the jar that holds the class, or null when there is none.
	 */
	public static String getImplementationVersion(Class<?> pClass) {
		URL wUrl = pClass.getResource(pClass.getName().substring(pClass.getName().lastIndexOf('.') + 1) + ".class");
		try {
			Manifest wManifest = wUrl != null && "jar".equals(wUrl.getProtocol())
					? ((JarURLConnection) wUrl.openConnection()).getManifest() : null;
			return wManifest == null ? null : wManifest.getMainAttributes().getValue(Attributes.Name.IMPLEMENTATION_VERSION);
		} catch (IOException pEx) {
			return null;
		}
	}
}
