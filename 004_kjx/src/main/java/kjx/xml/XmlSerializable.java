package kjx.xml;

/**
 * <p>
 * Marker interface for classes whose fields are written to and read from XML
 * by the XML serializer.
 * </p>
 */
public interface XmlSerializable {
}
