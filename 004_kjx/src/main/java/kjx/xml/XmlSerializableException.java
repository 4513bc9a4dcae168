package kjx.xml;

/**
 * <p>
 * A dedicated exception for errors that occur within the XmlSerialization
 * system.
 * </p>
 */
public class XmlSerializableException extends RuntimeException {

	/**
	 * This exception is unchecked, so the reflective failures it wraps need no throws clauses
	 * along the serializer's recursive calls.
	 */
	public XmlSerializableException(String pMessage) {
		super(pMessage);
	}

	public XmlSerializableException(String pMessage, Throwable pCause) {
		super(pMessage, pCause);
	}

	public XmlSerializableException(Throwable pCause) {
		super(pCause);
	}
}
