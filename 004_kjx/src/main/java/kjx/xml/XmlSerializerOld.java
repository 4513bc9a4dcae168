package kjx.xml;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes an object graph as a SerializedObject document and reads it back. The document holds a
 * Data tree of values and a Model of types keyed by simple class name. No references are tracked,
 * so the graph must not contain cycles. Shared objects are written once per reference and are read
 * back as separate copies.
 */
public class XmlSerializerOld {
    private static final String ELEMENT_NAME_SERIALIZED = "SerializedObject";
    private static final String ELEMENT_NAME_DATA = "Data";
    private static final String ELEMENT_NAME_MODEL = "Model";
    private static final String METHOD_POST_XML_DESERIALIZE = "postXmlDeserialize";
    /**
     * toObject accepts only documents whose version attribute equals this string exactly.
     */
    private static final String VERSION = "0.1";
    private static final Map<String, Class> PRIMITIVE_CLASS_MAP = new HashMap<String, Class>();
    private static final List<Handler> HANDLERS = new ArrayList<Handler>();
    static {
        initializePrimitiveTypes();
        // Handlers are tried in this order and the first match wins. ArrayHandler matches on
        // isArray(), not on its getType().
        HANDLERS.add(new ArrayHandler());

        HANDLERS.add(new CollectionHandler());
        HANDLERS.add(new MapHandler());
        HANDLERS.add(new ClassHandler());
    }
    
    public abstract static class Handler {
        /**
         * Matches instances of getType(), including implementations and subclasses.
         */
        public boolean canHandle(Object pObject) {
            return getType().isInstance(pObject);
        }
        
        public abstract Class getType();

        /**
         * Uses the no-argument constructor, private ones included. pTarget is not used here.
         */
        public Object createInstance(Element pTarget, Class pClass) {
            try {
                Constructor wDc = pClass.getDeclaredConstructor();
                wDc.setAccessible(true);
                return wDc.newInstance();
            } catch (Exception pEx) {
                throw new XmlSerializableException("Class missing default: '" + getType().getName() + "'", pEx);
            }
        }
        
        public abstract void toObject(Element pSource, Object pTarget, Map<String, Element> pObjectModel);
        
        public abstract void toXml(Element pTarget, Object pSource, Map<String, Element> pObjectModel);
    }
    
    public static class ArrayHandler extends Handler {

        @Override
        public boolean canHandle(Object pObject) {
            return pObject.getClass().isArray();
        }

        @Override
        public Class getType() {
            return Array.class;
        }

        @Override
        public void toObject(Element pSource, Object pTarget, Map<String, Element> pObjectModel) {
            // Children fill indexes from 0 in document order into an array already sized from the
            // "size" attribute. More children than that throws ArrayIndexOutOfBoundsException. A
            // <null/> child gives null, which a primitive array rejects with
            // IllegalArgumentException.
            Iterator<Element> wCi = XmlToolkit.getElements(pSource);
            int i = 0;
            while (wCi.hasNext()) {
                Element wCe = wCi.next();
                Array.set(pTarget, i++, XmlSerializerOld.toObject(wCe, wCe.getNodeName(), pObjectModel));
            }
        }

        @Override
        public void toXml(Element pTarget, Object pSource, Map<String, Element> pObjectModel) {
            // createObjectFor reads size back to allocate the array before any element is filled.
            pTarget.setAttribute("size", String.valueOf(Array.getLength(pSource)));
            for (int i = 0; i < Array.getLength(pSource); ++i) {
                XmlSerializerOld.toXml(pTarget, Array.get(pSource, i), pObjectModel);
            }
        }
    }

    public static class ClassHandler extends Handler {

        @Override
        public Class getType() {
            return Class.class;
        }

        @Override
        public Object createInstance(Element pTarget, Class pClass) {
            try {
                // The text holds the class name written by toXml. A Class needs no further
                // filling, so toObject does nothing.
                return getClass().getClassLoader().loadClass(pTarget.getTextContent());
            } catch (Exception pEx) {
                throw new XmlSerializableException("Unable to load class: '" + pTarget.getTextContent() + "'", pEx);
            }
        }

        @Override
        public void toObject(Element pSource, Object pTarget, Map<String, Element> pObjectModel) {
        }

        @Override
        public void toXml(Element pTarget, Object pSource, Map<String, Element> pObjectModel) {
            pTarget.setTextContent(((Class)pSource).getName());
        }
    }

    public static class CollectionHandler extends Handler {

        @Override
        public Class getType() {
            return Collection.class;
        }

        @Override
        public void toObject(Element pSource, Object pTarget, Map<String, Element> pObjectModel) {
            // Each child is one element, named by its type, and is added in document order.
            Iterator<Element> wCi = XmlToolkit.getElements(pSource);
            while (wCi.hasNext()) {
                Element wCe = wCi.next();
                ((Collection)pTarget).add(XmlSerializerOld.toObject(wCe, wCe.getNodeName(), pObjectModel));
            }
        }

        @Override
        public void toXml(Element pTarget, Object pSource, Map<String, Element> pObjectModel) {
            for (Object wCo : (Collection)pSource) {
                XmlSerializerOld.toXml(pTarget, wCo, pObjectModel);
            }
        }
    }

    public static class MapHandler extends Handler {

        @Override
        public Class getType() {
            return Map.class;
        }

        @Override
        public void toObject(Element pSource, Object pTarget, Map<String, Element> pObjectModel) {
            Iterator<Element> wCi = XmlToolkit.getElements(pSource);
            while (wCi.hasNext()) {
                Element wCe = wCi.next();
                Iterator<Element> wEii = XmlToolkit.getElements(wCe);
                // Each Entry holds the key first and the value second, as toXml writes them. Any
                // further children are ignored.
                Element wKe = wEii.next();
                Element wVe = wEii.next();
                ((Map)pTarget).put(XmlSerializerOld.toObject(wKe, wKe.getNodeName(), pObjectModel), XmlSerializerOld.toObject(wVe, wVe.getNodeName(), pObjectModel));
            }
        }

        @Override
        public void toXml(Element pTarget, Object pSource, Map<String, Element> pObjectModel) {
            Document wOd = pTarget.getOwnerDocument();
            Iterator<Map.Entry> wEntries = ((Map)pSource).entrySet().iterator();
            while (wEntries.hasNext()) {
                Map.Entry wEntry = wEntries.next();
                // A null key or value is written as a <null/> child, which toObject reads back as
                // null.
                Element wEe = wOd.createElement("Entry");
                XmlSerializerOld.toXml(wEe, wEntry.getKey(), pObjectModel);
                XmlSerializerOld.toXml(wEe, wEntry.getValue(), pObjectModel);
                pTarget.appendChild(wEe);
            }
        }
    }

    /**
     * Builds a map of String -> Model element for quick lookup during the conversion process.
     * @param pModelElement The top level model element.
     * @return The resulting model map.
     */
    private static Map<String, Element> buildModelMap(Element pModelElement) {
        // A later model element with the same name replaces an earlier one.
        Map<String, Element> wModelMap = new HashMap<String, Element>();
        Iterator wMi = XmlToolkit.getElements(pModelElement);
        while (wMi.hasNext()) {
            Element wOe = (Element)wMi.next();
            wModelMap.put(wOe.getNodeName(), wOe);
        }
        return wModelMap;
    }

    /**
     * Looks up the class for the given primitive type name, such as "int" -> int.class.
     * @param pPrimitiveClassName The primitive type name.
     * @return The primitive class, or null if the name is not known.
     */
    private static Class loadPrimitiveClass(String pPrimitiveClassName) {
        // Returns null for names outside PRIMITIVE_CLASS_MAP.
        return PRIMITIVE_CLASS_MAP.get(pPrimitiveClassName);
    }

    /**
     * Creates an object for the given model element. The model represents a class. This creates an instance of the class.
     * If the given element represents a primitive type, the primitive class is used instead of loading a class by name.
     * Only the classes this serializer writes are created: XmlSerializable classes, enums, the classes of java.lang
     * and java.math (String, the wrappers, BigDecimal...) and those of a handler (collections, maps, classes).
     * @param pModelElement The model to base the object type upon.
     * @param pSource The value element the value to instantiate the object with.
     * @param pIsArray Create an array of the model type, sized by the "size" attribute of the value element.
     */
    private static Object createObjectFor(Element pModelElement, Element pSource, boolean pIsArray) {
        Class wClass = null;
        // Primitive type; load the instance of it.
        if (pModelElement.getAttribute("primitive").equals("true")) {
            wClass = loadPrimitiveClass(pModelElement.getAttribute("class"));
        } else {
            try {
                wClass = XmlSerializerOld.class.getClassLoader().loadClass(pModelElement.getAttribute("class"));
            } catch (ClassNotFoundException pEx) {
                throw new XmlSerializableException("Error loading class for type: " + pModelElement.getNodeName() + " [" + pModelElement.getAttribute("class") + "]");
            }
            if (!XmlSerializable.class.isAssignableFrom(wClass) && !wClass.isEnum() && getHandlerForClass(wClass) == null
                    && !wClass.getPackageName().equals("java.lang") && !wClass.getPackageName().equals("java.math")) {
                throw new XmlSerializableException("Class not serializable: " + pModelElement.getNodeName() + " [" + wClass.getName() + "]");
            }
        }
        // A missing "size" attribute gives an empty array.
        if (pIsArray) return Array.newInstance(wClass, XmlToolkit.getAttribute(pSource, "size", 0));
        // An enum constant and a char from their text; else try a String constructor first, then fall back to the default constructor, then to a handler.
        if (wClass.isEnum()) return Enum.valueOf(wClass, pSource.getTextContent());
        // Character has no String constructor, so its value is the first character of the text.
        // Empty text throws StringIndexOutOfBoundsException.
        if (wClass == Character.class) return pSource.getTextContent().charAt(0);
        try {
            // This covers String, the wrappers and BigDecimal, which parse their own toString
            // output, e.g. "42" for an Integer.
            Constructor wDc = wClass.getDeclaredConstructor(String.class);
            wDc.setAccessible(true);
            return wDc.newInstance(pSource.getTextContent());
        } catch (InvocationTargetException pEx) {
            // The String constructor exists but rejected the text, e.g. "abc" for an Integer. That
            // is an error, not a reason to fall back. The grandparent element is printed to
            // standard output for context before throwing.
            try { System.out.println(XmlToolkit.xmlToString((Element)pSource.getParentNode().getParentNode())); } catch (IOException pIoEx) { /* Do nothing. */ }
            throw new XmlSerializableException("Error creating instance of '" + wClass.getSimpleName() + "' with value: '" + pSource.getTextContent() + "'", pEx.getTargetException());
        } catch (Exception pEx) {
            try {
                // There is no String constructor. Try the no-argument one next, then a handler's
                // createInstance, as ClassHandler does for Class.
                Constructor wDc = wClass.getDeclaredConstructor();
                wDc.setAccessible(true);
                return wDc.newInstance();
            } catch (Exception pEx1) {
                Handler wHandler = getHandlerForClass(wClass);
                if (wHandler != null) {
                    return wHandler.createInstance(pSource, wClass);
                }
                throw new XmlSerializableException("No sutiable constructors or handlers to create instance of class: '" + pModelElement.getAttribute("class") + "'");
            }
        }
    }
    
    public static List<Handler> getHandlers() {
        return HANDLERS;
    }
    
    protected static String getSimpleClassName(Class pClass) {
        // For arrays this returns the component name, e.g. "int" for int[], matching the model key
        // toXml stores for arrays.
        return pClass.isArray() ? pClass.getComponentType().getSimpleName() : pClass.getSimpleName();
    }
    
    private static Handler getHandlerForClass(Class pClass) {
        // This lookup is by class, because reading needs a handler before any instance exists.
        for (Handler wHandler : HANDLERS) {
            if (wHandler.getType().isAssignableFrom(pClass)) return wHandler;
        }
        return null;
    }

    private static Handler getHandlerForObject(Object pObject) {
        for (Handler wHandler : HANDLERS) {
            if (wHandler.canHandle(pObject)) return wHandler;
        }
        return null;
    }
    
    private static void initializePrimitiveTypes() {
        PRIMITIVE_CLASS_MAP.put("boolean", boolean.class);
        PRIMITIVE_CLASS_MAP.put("byte", byte.class);
        PRIMITIVE_CLASS_MAP.put("int", int.class);
        PRIMITIVE_CLASS_MAP.put("float", float.class);
        PRIMITIVE_CLASS_MAP.put("double", double.class);
        PRIMITIVE_CLASS_MAP.put("short", short.class);
        PRIMITIVE_CLASS_MAP.put("long", long.class);
        PRIMITIVE_CLASS_MAP.put("char", char.class);
    }

    private static void invokePostXmlInitialiseMethod(Object pTarget) {
        try {
            // getDeclaredMethod looks only at the runtime class, so a postXmlDeserialize declared
            // only in a superclass is not called.
            Method wXim = pTarget.getClass().getDeclaredMethod(METHOD_POST_XML_DESERIALIZE);
            wXim.setAccessible(true);
            wXim.invoke(pTarget);
        } catch (InvocationTargetException pEx) {
            // An exception thrown by the hook is rethrown with its cause. A missing method or any
            // other reflection failure is ignored.
            throw new XmlSerializableException("Error in " + METHOD_POST_XML_DESERIALIZE + " of '" + pTarget.getClass().getName() + "'", pEx.getTargetException());
        } catch (Exception pEx) {
            // This class does not have the method. No need to throw an exception, they may be valid use cases.
        }
    }

    private static String normalizeName(String pFieldName) {
        // Capitalizes the first character and each character after an underscore, and drops the
        // underscores. For example, "my_field_name" gives "MyFieldName" and "value" gives "Value".
        // The model keeps the original name in fieldName, so this never has to be reversed.
        char[] wNfn = new char[pFieldName.length()];
        boolean wCap = true;
        int wCount = 0;
        for (int wIdx = 0; wIdx < pFieldName.length(); ++wIdx) {
            char wFnc = pFieldName.charAt(wIdx);
            if (wCap) {
                wFnc = Character.toUpperCase(wFnc);
                wCap = false;
            }
            if (wFnc == '_') {
                wCap = true;
            } else {
                wNfn[wCount++] = wFnc;
            }
        }
        return new String(wNfn, 0, wCount);
    }

    /**
     * Attempts to set the field on the given target (the object for which the field is to be set wit hthe given value).
     * The target object hierarchy is searched for the matching field. If successful a value of true is returned,
     * otherwise a value of false is returned for failure.
     * @param pTarget The object to receive the field value.
     * @param pOme The element representing the field, where the field type and name are stored.
     * @param pValue The value to store in the field.
     * @return True for a successful recovery, otherwise false.
     * @throws java.lang.IllegalAccessException Thrown when the field cannot be accessed.
     */
    private static boolean setFieldOnTarget(Object pTarget, Element pOme, Object pValue) throws IllegalAccessException {
        boolean wFieldSet = false;
        // getDeclaredField sees only one class's own fields, so the search walks up the superclass
        // chain.
        Class wFsc = pTarget.getClass();
        do {
            try {
                Field wFd = wFsc.getDeclaredField(pOme.getAttribute("fieldName"));
                wFd.setAccessible(true);
                // A value of the wrong type makes Field.set throw IllegalArgumentException, which
                // the caller wraps.
                wFd.set(pTarget, pValue);
                return true;
            }
            catch (NoSuchFieldException pEx) {
                // The field was not found.
                wFsc = wFsc.getSuperclass();
            }
        }
        while (!wFieldSet && wFsc != null);
        // No class in the chain declares the field. toObject ignores this result, so the value is
        // dropped.
        return false;
    }
    
    /**
     * Converts an XML document into a valid object that was serialized.
     * @param pSerializedObject The document holding the serialized object.
     * @return The deserialized object.
     */
    public static Object toObject(Document pSerializedObject) {
        Element wSode = pSerializedObject.getDocumentElement();
        if (wSode.getAttribute("version").equals(VERSION)) {
            Element wData = null;
            Map<String, Element> wModelMap = null;
            // Model and Data may appear in either order. If one is repeated, the last occurrence
            // wins.
            Iterator<Element> wSodsi = XmlToolkit.getElements(wSode);
            while (wSodsi.hasNext()) {
                Element wSodse = wSodsi.next();
                if (wSodse.getNodeName().equals(ELEMENT_NAME_MODEL)) {
                    wModelMap = buildModelMap(wSodse);
                } else if (wSodse.getNodeName().equals(ELEMENT_NAME_DATA)) {
                    // Only the first child of Data is taken as the root value.
                    wData = XmlToolkit.getElements(wSodse).next();
                }
            }
            if (wData == null) throw new XmlSerializableException("Element not found: '" + ELEMENT_NAME_DATA + "'");
            if (wModelMap == null) throw new XmlSerializableException("Element not found: '" + ELEMENT_NAME_MODEL + "'");
            return toObject(wData, wData.getNodeName(), wModelMap);
        }
        throw new XmlSerializableException("Unsupported serialized object version: " + wSode.getAttribute("version"));
    }

    /**
     * Converts the given element (data element) into a matching model representation storing the resulting name of the type.
     * The name of the type is the element name of the value node.
     * @param pData Data element (&lt;Data&gt;)
     * @param pType The type of object to convert the elements to.
     * @param pModelMap A quick lookup map for retrieving the element by name.
     * @return The resulting object after the model and data have been realized. 
     */
    private static Object toObject(Element pData, String pType, Map<String, Element> pModelMap) {
        // toXml writes null as an element named "null". It has no model entry, so it is resolved
        // before the lookup.
        if (pType.equals("null")) return null;
        return toObject(pData, pType, pData.getAttribute("array").equalsIgnoreCase("true"), pModelMap);
    }
    
    private static Object toObject(Element pData, String pType, boolean pIsArray, Map<String, Element> pModelMap) {
        Element wModelElement = pModelMap.get(pType);
        if (wModelElement == null) throw new XmlSerializableException("Type not found in model: '" + pType + "'");
        Object wTarget = createObjectFor(wModelElement, pData, pIsArray);
        if (wTarget instanceof XmlSerializable) {
            Iterator<Element> wDei = XmlToolkit.getElements(pData);
            while (wDei.hasNext()) {
                Element wDe = wDei.next();
                // Value elements are named by the normalized field name, which is also the name of
                // the model's field element.
                Element wFe = XmlToolkit.find(wModelElement, wDe.getNodeName());
                if (wFe == null) throw new XmlSerializableException("Type field not found in model: '" + wModelElement.getNodeName() + '.' + wDe.getNodeName() + "'");
                try {
                    String wDet = XmlToolkit.getAttribute(wDe, "type");
                    // A "type" attribute on the value element overrides the model field type.
                    // toXml writes it when the runtime class differs from the model's first-seen
                    // type.
                    Object wFo = toObject(wDe, (wDet != null ? wDet : wFe.getAttribute("type")), wDe.getAttribute("array").equalsIgnoreCase("true"), pModelMap);
                    // Fields absent from the data keep whatever the constructor gave them, since
                    // toXml skips null fields.
                    setFieldOnTarget(wTarget, wFe, wFo);
                } catch (Exception pEx) {
                    throw new XmlSerializableException("Error setting field: '" + wTarget.getClass().getName() + '.' + wFe.getAttribute("fieldName") + "'", pEx);
                }
            }
        } else {
            Handler wHandler = getHandlerForObject(wTarget);
            if (wHandler != null) wHandler.toObject(pData, wTarget, pModelMap);
        }
        // Runs after all fields or handler contents are filled, for every object created, not only
        // XmlSerializable ones.
        invokePostXmlInitialiseMethod(wTarget);
        return wTarget;
    }
    
    /**
     * Converts an object into a valid xml tree model of the given object.
     * @param pObject The object to convert.
     * @return The converted object XML tree.
     */
    public static Document toXml(Object pObject) {
        Document wOd = XmlToolkit.newDocument(ELEMENT_NAME_SERIALIZED);
        wOd.getDocumentElement().setAttribute("version", VERSION);
        Map<String, Element> wModelMap = new HashMap<String, Element>();
        Element wData = wOd.createElement(ELEMENT_NAME_DATA);
        toXml(wData, pObject, wModelMap);
        wOd.getDocumentElement().appendChild(wData);
        Element wModel = wOd.createElement(ELEMENT_NAME_MODEL);
        // Model elements follow the HashMap's unspecified order. toObject looks types up by name,
        // so the order does not matter.
        Iterator<Element> wMmi = wModelMap.values().iterator();
        while (wMmi.hasNext()) {
            wModel.appendChild(wMmi.next());
        }
        wOd.getDocumentElement().appendChild(wModel);
        return wOd;
    }
    
    /**
     * Converts the given object into XML and appends the elements to the given parent XML node, using the
     * object's own class as its type.
     * @param pTarget The element to receive the produced XML tree into.
     * @param pObject The object to convert into an XML tree and append to the given parent node.
     * @param pObjectModel The model that is to be constructed from the XML tree of the object.
     */
    private static void toXml(Element pTarget, Object pObject, Map<String, Element> pObjectModel) {
        if (pObject == null) {
            // toObject reads this element back as null.
            pTarget.appendChild(pTarget.getOwnerDocument().createElement("null"));
            return;
        }
        // Values written through this overload (the root, array items, collection items and map
        // entries) take their runtime simple class name as element name, which toObject reads back
        // as the type.
        toXml(pTarget, pObject, pObject.getClass(), null, pObjectModel, false);
    }
    
    /**
     * Converts the given object into XML and appends the elements to the given parent XML node. If the given object
     * contains no simple reference to a type (such as a String) then the type is in the name of the element represents
     * a class. If the object in question has fields ... the field names will become elements contained within the type
     * element. Hence the model can be geenrated from this process. When an object is iterated for its fields the elements
     * are moved into a canonical form. The derived canoncial form is stored in a &lt;Model&gt; tag, while the actual values
     * are stored in a &lt;Data&gt; tag. The field treatment depends on whether the field is an instance of XmlSerializable,
     * in which case the field is treated as an object. Otherwise a matching handler writes the value, or, if there is none,
     * the element receives the string value of the object as text content.
     * @param pTarget The element to receive the produced XML tree into.
     * @param pObject The object to convert into an XML tree and append to the given parent node.
     * @param pType The type of the object to convert. This is always used, regardless of the object type (vs. the type of the object).
     * @param pName The name to assign to the element, if the value is null, the simple class name of the object is used.
     * @param pObjectModel The model to receive the canonical type mappings.
     * @param pMarkType Declare that the given element should have the object type written. This must be done because the type permitted is likely an abstract parent type.
     * @see toObject Reverse process.
     */
    private static void toXml(Element pTarget, Object pObject, Class pType, String pName, Map<String, Element> pObjectModel, boolean pMarkType) {
        Element wOme = null;
        // For arrays, pType becomes the component type of the array.
        boolean wIsArray = false;
        if (pType.isArray()) {
            wIsArray = true;
            // An array's model entry describes its component type. The "array" attribute on the
            // value element marks it as an array.
            pType = pType.getComponentType();
        }
        String wOtn = pType.getSimpleName();
        wOme = pObjectModel.get(wOtn);
        // No model for the given object exist, create one.
        if (wOme == null) {
            // Object model does not have the type, create it and then store it.
            wOme = pTarget.getOwnerDocument().createElement(wOtn);
            wOme.setAttribute("class", pType.getName());
            // Field.get boxes primitive field values, so a primitive model entry only arises as an
            // array component type, such as for int[].
            if (pType.isPrimitive()) {
                wOme.setAttribute("primitive", "true");
            }
            // Now store in the object mode for later reference.
            pObjectModel.put(wOtn, wOme);
        }
        // Common to object and basic types
        Element wCe = pTarget.getOwnerDocument().createElement(pName != null ? pName : pType.getSimpleName());
        if (wIsArray) {
            wCe.setAttribute("array", "true");
        }
        if (pMarkType) {
            wCe.setAttribute("type", wOtn);
        }
        if (pObject instanceof XmlSerializable) {
            Class wClass = pType;
            do {
                Field[] wFields = wClass.getDeclaredFields();
                for (Field wField : wFields) {
                    // Do not serialize transient or static fields.
                    if (Modifier.isTransient(wField.getModifiers()) || Modifier.isStatic(wField.getModifiers())) continue;
                    try {
                        wField.setAccessible(true);
                        Object wFo = wField.get(pObject);
                        // Skip null fields.
                        if (wFo != null) {
                            String wNfn = normalizeName(wField.getName());
                            Class wFc = wFo.getClass();
                            boolean wMt = false;
                            // The model records a field's type from the first non-null value seen.
                            // A later value of another class is written with pMarkType. For
                            // example, a Shape field first holding Circle and later Square writes
                            // type="Square".
                            Element wOmed = XmlToolkit.find(wOme, wNfn);
                            if (wOmed == null) {
                                Element wFe = pTarget.getOwnerDocument().createElement(wNfn);
                                wFe.setAttribute("fieldName", wField.getName());
                                wFe.setAttribute("type", getSimpleClassName(wFc));
                                wOme.appendChild(wFe);
                            } else {
                                // Recover the model type. If the model type is different from the object type, the mark type flag must be set.
                                String wAt = wOmed.getAttribute("type");
                                if (!wAt.equals(getSimpleClassName(wFc))) wMt = true;
                            }
                            toXml(wCe, wFo, wFc, wNfn, pObjectModel, wMt);
                        }
                    }
                    catch (IllegalAccessException pEx) {
                        // The field is skipped after printing the trace.
                        pEx.printStackTrace();
                    }
                }
                // The walk continues only while the superclass still implements XmlSerializable.
                // Fields of ancestors outside it are not written.
                wClass = wClass.getSuperclass();
            } while (wClass != null && (XmlSerializable.class.isAssignableFrom(wClass)));
        } else {  // !(pObject instanceof XmlSerializable)
            // Enums and plain value classes are written via toString. Their toString must
            // therefore give text that Enum.valueOf or their String constructor accepts.
            Handler wHandler = getHandlerForObject(pObject);
            if (wHandler != null) {
                wHandler.toXml(wCe, pObject, pObjectModel);
            } else {
                // No handler, use toString representation and set the text content of the element.
                wCe.setTextContent(pObject.toString());
            }
        }
        pTarget.appendChild(wCe);
    }
}
