package kjx.xml;

import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.MethodUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p>Convert between objects and XML. Value types known by Apache Commons ConvertUtils (or having a registered
 *    converter) are written as text. For abstract collection types, below concrete types are created:
 *    Collection (ArrayList), List (ArrayList), Map (HashMap) and Set (HashSet).</p>
 * <p>Example for conversion between object and XML:</p>
 * <pre>
 *    XmlSerializer xs = new XmlSerializer();
 *    String xml = xs.objectToXml(catalog);
 *    Object copy = xs.xmlToObject(xml);
 * </pre>
 * <p>By default, serialisation is made via bean properties having a getter and a setter. Fields can be used instead
 *    (transient and static fields are ignored):</p>
 * <pre>
 *    XmlSerializer xs = new XmlSerializer();
 *    xs.setPropertyResolver(XmlSerializer.FIELD_PROPERTY_RESOLVER);
 * </pre>
 * <p>Resolve element classes in additional packages:</p>
 * <pre>
 *    Object catalog = new XmlSerializer("myApp.subPackage").xmlToObject(xml);
 * </pre>
 * <p>Map elements to some other class:</p>
 * <pre>
 *    XmlSerializer xs = new XmlSerializer();
 *    xs.getMappings().put("Product", mySpecialProductClass);
 *    Object product = xs.xmlToObject("&lt;Product&gt;&lt;name&gt;MyProduct&lt;/name&gt;&lt;/Product&gt;");
 *    assert product.getClass() == mySpecialProductClass;
 * </pre>
 * <p>Complex elements have an id attribute; an element referencing an already serialized object has a ref
 *    attribute. Properties of a polymorphic type have a type attribute naming the class of their value.</p>
 * <p>A bean may declare a method <code>deserialized()</code>, called once the bean is read from XML.</p>
 */
public class XmlSerializer {
   public final static PropertyResolver BEAN_PROPERTY_RESOLVER = new BeanPropertyResolver();
   public final static PropertyResolver FIELD_PROPERTY_RESOLVER = new FieldPropertyResolver();
   
   protected final static Handler NULL_HANDLER = new NullHandler(); // handler for null content
   protected final static Handler REFERENCE_HANDLER = new ReferenceHandler(); // handler put in the context for an element referencing an already building object
   
   protected String lineSeparator = System.getProperty("line.separator"); // used when xml formatted
   
   protected DefaultHandler saxHandlerImplementation; // SAX handler used for xml -> object
   protected Map<Class<?>,Class<?>> abstractTypes;
   protected Map<String,Class<?>> mappings;
   protected List<String> packages;
   protected Set<Class<?>> polymorphicTypes;
   protected Converter<?> defaultConverter;
   protected Map<Class<?>,Converter<?>> converters;
   protected Handler defaultHandler;
   protected List<Handler> handlers;
   protected PropertyResolver propertyResolver = BEAN_PROPERTY_RESOLVER;
   
   protected boolean formatXML = true; // xml formatted in indent (don't use indents in elements content)
   
   protected LinkedList<XmlContext> contextStack = new LinkedList<XmlContext>();
   /**
    * Ids map to objects that may still be under construction. The map is cleared at the start of
    * every xmlToObject.
    */
   protected Map<String,Object> references = new HashMap<String,Object>(); // reference id - builded object
   protected Object content; // content of the xml (available at the end of the sax process)
   
   /**
    * Initialize all features to default values.
    */
   public XmlSerializer() {
      initialize();
   }
   
   /**
    * Initialize all features to default values.
    * @param packages packages used for class resolutions
    */
   public XmlSerializer(String... packages) {
      this();
      // The given packages are inserted at the front, so they are searched before java.lang,
      // java.math and java.util and win when a simple name exists in both. this() runs first, so
      // the default list already exists.
      this.packages.addAll(0, Arrays.asList(packages));
   }
   
   /**
    * (Re)initialize all features to default values.
    */
   protected void initialize() {
      abstractTypes = initializeAbstractTypes();
      defaultConverter = initializeDefaultConverter();
      converters = initializeConverters();
      defaultHandler = initializeDefaultHandler();
      handlers = initializeHandlers();
      mappings = initializeMappings();
      packages = initializePackages();
      polymorphicTypes = initializePolymorphicTypes();
      saxHandlerImplementation = initializeSAXHandlerImplementation();
   }
   
   /**
    * Initialize abstract types mapping. The key is the abstract type and the value is the concrete type
    * implementation. Default mapping maps the abstract collection, map, list and set into common collection
    * implementations. Override this method the change default mapping.
    * @return mapping of abstract types to concrete types
    */
   protected Map<Class<?>,Class<?>> initializeAbstractTypes() {
      Map<Class<?>,Class<?>> defaultCollectionTypes = new HashMap<Class<?>,Class<?>>();
      defaultCollectionTypes.put(Collection.class, ArrayList.class);
      defaultCollectionTypes.put(List.class, ArrayList.class);
      defaultCollectionTypes.put(Map.class, HashMap.class);
      defaultCollectionTypes.put(Set.class, HashSet.class);
      // The map is returned unmodifiable, so callers of getAbstractTypes cannot change it. Only an
      // override of this method can.
      return Collections.unmodifiableMap(defaultCollectionTypes);
   }
   
   /**
    * Initialize default converter. This converter is used when a primary objects doesn't have a specific converter
    * defined. Override this method to change default converter.
    * @return default converter
    */
   protected Converter<?> initializeDefaultConverter() {
      return new ConvertUtilConverter();
   }
   
   /**
    * Initialize specific primary objects converters. Override this class to add specific converters.
    * @return converters
    */
   protected Map<Class<?>,Converter<?>> initializeConverters() {
      return new HashMap<Class<?>,Converter<?>>();
   }
   
   /**
    * Initialize default handler for objects without default constructor. Override this class to install your own handler.
    * @return default handler
    */
   protected Handler initializeDefaultHandler() {
      // This handler serves any type no listed handler accepts. Such types are read through a
      // constructor that takes the child elements as arguments.
      return new BeanWithoutEmptyConstructorHandler();
   }
   
   /**
    * Intialize list of handlers. The first known (by the canHandle() method) handler is used when (de)serializing
    * a linked object. Override this method to add your own handlers. If a type is not handled by any handler,
    * the default handler is used (this is a bean handler creating the object via contructor).
    * @return handlers
    */
   protected List<Handler> initializeHandlers() {
      List<Handler> defaultHandlers = new ArrayList<Handler>();
      // The first handler whose canHandle accepts a type wins, so order matters. ValueHandler
      // stays ahead of BeanHandler, otherwise types such as String, which have a no-argument
      // constructor, would be written as beans instead of as text. CollectionHandler and
      // MapHandler precede BeanHandler for the same reason: ArrayList and HashMap have no-argument
      // constructors.
      defaultHandlers.addAll(Arrays.asList(new Handler[]{
         new ArrayHandler(),
         new ClassHandler(),
         new CollectionHandler(),
         new EnumHandler(),
         new MapHandler(),
         new ValueHandler(),
         new BeanHandler()
      }));
      return defaultHandlers;
   }
   
   /**
    * Initialize class names mapping. The key is an element name and the value a class. This map is searched
    * before the packages when resolving the class of an element. By default, it maps the primitive type names
    * (the component types of primitive arrays). Override this method to add your own mapping.
    * @return mapping of some elements to some classes
    */
   protected Map<String,Class<?>> initializeMappings() {
      Map<String,Class<?>> defaultMappings = new HashMap<String,Class<?>>();
      // Primitive names are mapped because no class loader resolves "int" or "double" by name.
      // They are needed as the components of primitive arrays such as "int[]".
      for (Class<?> primitiveType : new Class<?>[]{boolean.class, byte.class, char.class, short.class, int.class, long.class, float.class, double.class}) {
         defaultMappings.put(primitiveType.getName(), primitiveType);
      }
      return defaultMappings;
   }
   
   /**
    * List of packages where class are searched. Elements are resolved by their names in these packages, in order;
    * packages given to the constructor are searched first. Override this class to add your own packages.
    * Package information is not serialized to xml.
    * @return the list of packages to search classes for their elements without namespace
    */
   protected List<String> initializePackages() {
      List<String> defaultPackages = new ArrayList<String>();
      defaultPackages.addAll(Arrays.asList(new String[]{
         "java.lang", "java.math", "java.util"
      }));
      return defaultPackages;
   }
   
   /**
    * Return the list of class which can be different from there declaration.
    * @return list of polymorphics classes
    */
   protected Set<Class<?>> initializePolymorphicTypes() {
      Set<Class<?>> defaultPolymorphicTypes = new HashSet<Class<?>>();
      defaultPolymorphicTypes.add(Object.class);
      return defaultPolymorphicTypes;
   }
   
   protected DefaultHandler initializeSAXHandlerImplementation() {
      return new SAXHandlerImpl();
   }
   
   /**
    * Return mapping of abstract types to concrete types.
    * @return mapping of abstract types to concrete types
    */
   public Map<Class<?>,Class<?>> getAbstractTypes() {
      return abstractTypes;
   }
   
   /**
    * Return specific converters. These converters are used for simple (primary) objects.
    * @return converters
    */
   public Map<Class<?>,Converter<?>> getConverters() {
      return converters;
   }
   
   /**
    * Return the default converter used for primary objects having no specific converter.
    * @return the default converter
    */
   public Converter<?> getDefaultConverter() {
      return defaultConverter;
   }
   
   /**
    * Set the default converter used for primary objects having no specific converter.
    * @param defaultConverter converter used by default
    */
   public void setDefaultConverter(Converter<?> defaultConverter) {
      this.defaultConverter = defaultConverter;
   }
   
   /**
    * Return prioritary objects handlers as they are declared when building (de)serializer.
    * @return the list of handler 
    */
   protected List<Handler> getHandlers() {
      return handlers;
   }
   
   /**
    * Return class names mapping. The key is an element name and the value a class. This map is searched
    * before the packages when resolving the class of an element.
    * @return mapping of some elements to some classes
    */
   public Map<String,Class<?>> getMappings() {
      return mappings;
   }
   
   /**
    * List of packages where class are searched. Elements are resolved by their names in these packages, in order.
    * Package information is not serialized to xml.
    * @return the list of packages to search classes for their elements without namespace
    */
   public List<String> getPackages() {
      return packages;
   }
   
   /**
    * Return the list of the polymorphics types. Properties declared with one of these types are serialized
    * with a type attribute naming the class of their value, so that, for example, an Object property can
    * be read back with its real value class.
    * @return the polymorphics types
    */
   public Set<Class<?>> getPolymorphicsTypes() {
      return polymorphicTypes;
   }
   
   /**
    * Return attributes resolver. This handler is used to get and set obejct attributes.
    * @return the attribute resolver
    */
   public PropertyResolver getPropertyResolver() {
      return propertyResolver;
   }
   
   /**
    * Set the attribute value resolver. This resolver is used to get and set object attributes.
    * @param propertyResolver the new resolver
    */
   public void setPropertyResolver(PropertyResolver propertyResolver) {
      this.propertyResolver = propertyResolver;
   }

   /**
    * Return if the xml is formatted in indent.
    * @return true if xml is formatted in indent
    */
   public boolean getFormatXML() {
      return formatXML;
   }
   
   /**
    * Format or not the xml using indent. Only simple elements (number, class, Enum) are put on one line;
    * children of complexe elements are put on their own indented lines.
    * @param formatXML new formatting status
    */
   public void setFormatXML(boolean formatXML) {
      this.formatXML = formatXML;
   }
   
   /**
    * Return the line separator used when formatting. By default, the platform separator is used.
    * @return the line separator 
    */
   public String getLineSeparator() {
      return lineSeparator;
   }

   /**
    * Set the line separator to be used when formatting xml. The default value is the platform line separator.
    * @param lineSeparator new line separator 
    */
   public void setLineSeparator(String lineSeparator) {
      this.lineSeparator = lineSeparator;
   }
   
   /**
    * Create default context for an element. If the element is a reference, a special context is created which allows
    * to use recusrivity and avoid building several time the same object. If no reference is found, a nomal context
    * is created from the appropriate handler.
    * @param qName element name (qname, full qualified name)
    * @param attributes attributes
    * @return context
    */
   protected XmlContext createContextForElement(String qName, Attributes attributes) {
      // A ref is resolved only from ids already registered, so an id that is registered later in
      // the document fails here.
      String ref = attributes.getValue("ref");
      if (ref != null) {
         Object referenceObject = references.get(ref);
         if (referenceObject != null) {
            return new XmlContext(references.get(ref), REFERENCE_HANDLER, this);
         } else {
            throw new Exception("Reference id not found: '" + ref + "'");
         }
      }
      // The id is read here for the root and for the children of arrays, collections, maps and
      // constructor-built beans. Bean property elements set their id in BeanHandler.startElement.
      XmlContext context = createContextForType(resolveElementClass(qName, attributes));
      context.setId(attributes.getValue("id"));
      return context;
   }
   
   /**
    * Create a default context for defined class. Abstracts classes are automatically mapped to its concrete type.
    * @param type context type
    * @return context for parsing
    */
   protected XmlContext createContextForType(Class<?> type) {
      // Only the exact abstract types listed are replaced. For example, a declared List becomes
      // ArrayList.
      if (getAbstractTypes().containsKey(type)) {
         type = getAbstractTypes().get(type);
      }
      return resolveHandlerForType(type).createContext(type, this);
   }
   
   /**
    * Resolve class corresponding to this element. This method uses mapping, availale packages and type
    * xml attribute(if exists). The type attribute (or else the element name) is a simple class name, resolved
    * only through the mappings and in the packages, never as a class of another package. A name ending with []
    * is an array of the class so resolved. Return null for a null element.
    * @param qName full qualified name
    * @param attributes attributes
    * @return the element class
    */
   protected Class<?> getClassForElement(String qName, Attributes attributes) {
      String classHint = attributes.getValue("type");
      if (classHint == null) // the type hint comes first, else the element name
      {
         classHint = qName;
      }
      // Null is returned when there is neither a type attribute nor a name, as for a bean property
      // without a type hint, where the caller falls back to the declared type. Null is also
      // returned for an element named "null", whatever its attributes say.
      if (classHint == null || (qName != null && qName.equals("null"))) {
         return null;
      }
      if (classHint.endsWith("[]")) { // array of the class named before []
         // Recursing on the part before "[]" resolves multidimensional names one level at a time.
         // "int[][]" resolves "int[]", which resolves "int" through the primitive mappings, and
         // the result is then wrapped twice. Empty attributes are passed so the recursive call
         // reads the stripped name and not the type attribute again, which would never end.
         return Array.newInstance(getClassForElement(classHint.substring(0, classHint.length() - 2), new AttributesImpl()), 0).getClass();
      }
      // Mappings are checked before packages, so a mapped name overrides a class with the same
      // simple name in any package.
      if (getMappings() != null) {
         Class<?> elementClass = getMappings().get(classHint);
         if (elementClass != null) {
            return elementClass;
         }
      }
      for (String packageName : getPackages()) // try to find class from current qName and known packages
      {
         try {
            // A name containing a dot is never tried in any package, so it ends in the exception
            // below. Nested classes, written as "Outer$Inner", contain no dot and load as
            // packageName + ".Outer$Inner".
            if (classHint.indexOf('.') < 0) { // a class of the package itself, not of a sub-package
               return getClass().getClassLoader().loadClass(packageName + '.' + classHint);
            }
         } catch (ClassNotFoundException ex) {
            // try next package
         }
      }
      throw new Exception("Unable to resolve bean class for element '" + classHint + "'"); // class not found in any package
   }
   
   /**
    * Resolve element class (maybe is mapped to another class (may be searched on certains packages), or declared in the element). Return null for a null element.
    * @param qName element qualified name
    * @param attributes element attributes
    * @return element class (or null for a null element)
    */
   protected Class<?> resolveElementClass(String qName, Attributes attributes) {
      // An element named "Array" carries its component class in its type attribute and is turned
      // into the array class here. <Array type='String'> gives String[], and <Array type='int[]'>
      // gives int[][].
      return resolveElementClass(qName, attributes, qName.equals("Array"));
   }
   
   /**
    * Resolve element class (maybe is mapped to another class (may be searched on certains packages), or declared in the element). Return null for a null element.
    * @param qName element qualified name
    * @param attributes element attributes
    * @param asArray returned class must be an array
    * @return element class (or null for a null element)
    */
   protected Class<?> resolveElementClass(String qName, Attributes attributes, boolean asArray) {
      Class<?> elementClass = getClassForElement(qName, attributes);
      if (elementClass != null && asArray) {
         return Array.newInstance(elementClass, 0).getClass(); // array of elementClass
      }
      return elementClass;
   }
   
   /**
    * Return the appropriate handler for the specified class.
    * @param type looked class
    * @return first handler handling the type or the default handler
    */
   protected Handler resolveHandlerForType(Class<?> type) {
      if (type == null) {
         return NULL_HANDLER;
      }
      for (Handler handler : handlers) {
         if (handler.canHandle(type, this)) {
            return handler;
         }
      }
      // This is reached only when no listed handler accepts the type. The default handler is never
      // asked through canHandle.
      return defaultHandler;
   }
   
   /**
    * Convert object to XML string.
    * @param object object to be serialized to xml
    * @return xml containing the object
    */
   public String objectToXml(Object object) {
      StringWriter output = new StringWriter();
      objectToXml(object, output);
      return output.toString();
   }

   /**
    * Convert object to XML string append to a writer.
    * @param object object to be serialized to xml
    * @param output xml output
    */
   public void objectToXml(Object object, Writer output) {
      try {
         // Each call starts a new ObjectContext, so ids restart at 1 and references never span two
         // documents.
         objectToXml(object, "", output, new ObjectContext(this));
      } catch (IOException ex) {
         throw new Exception(ex);
      }
   }

   /**
    * Convert an object to an xml element. Replicated elements are linked with reference id. Every
    * object in the list which is an array, subclass of Collection or Map is unrolled. This methods allows
    * indentation and reference map (to avoid creating already added objects).
    * @param object object to serialize
    * @param indent indent
    * @param buffer xml result
    * @param context xml context (containing references)
    */
   protected void objectToXml(Object object, String indent, Writer buffer, ObjectContext context) throws IOException {
      objectToXml(object, null, false, indent, buffer, context);
   }

   /**
    * Convert an object to an xml element. Replicated elements are linked with reference id. Every
    * object in the list which is an array, subclass of Collection or Map is unrolled. This methods allows
    * indentation and reference map (to avoid creating already added objects).
    * @param object object to serialize (can be a beans, map or another object type)
    * @param id element name (null if must not be used as a bean)
    * @param printType use type attribute for serialization
    * @param indent indent
    * @param buffer xml serialization
    * @param context context
    */
   protected void objectToXml(Object object, String id, boolean printType, String indent, Writer buffer, ObjectContext context)
         throws IOException {
      // The type attribute is computed from object.getClass() before anything else, so printType
      // may only be true for a non-null object. The bean handler passes it only for non-null
      // property values.
      String startTag = id, typeAttribute = printType ? " type='" + toSimpleClassName(object.getClass()) + "'" : "",
            endTag = id;
      Handler handler = resolveHandlerForType(object != null ? object.getClass() : null);
      
      // With an element name (a bean property), that name is the tag. Without one, the handler
      // supplies it. The array handler's start tag already carries its own type attribute, so the
      // start and end tags can differ: "Array type='String'" and "Array".
      if (id == null) {
         startTag = handler.getObjectStartTag(object);
         endTag = handler.getObjectEndTag(object);
      }
      
      String crlf = getFormatXML() ? lineSeparator : "";
      
      // A null end tag means an always empty element. Only the null handler returns one, and only
      // when no element name is given, giving "<null/>".
      if (endTag == null) {
         buffer.append(indent).append("<").append(startTag).append(typeAttribute).append("/>").append(crlf);
         return;
      }
      
      // The lookup is by identity, not by equals, so two distinct but equal objects are written
      // twice, each with its own id. A null object without an element name has no end tag and has
      // already returned above.
      Integer reference = context.getReferences().get(object); // get reference to this object
      if (reference != null) {
         buffer.append(indent).append("<").append(startTag).append(" ref='").append(String.valueOf(reference))
               .append("'/>").append(crlf);
         return;
      }
      
      // Complex objects get an id before their children are written. A child that leads back to
      // this object then finds it in the reference map and is written as a ref element, instead of
      // recursing without end. Ids are handed out only here, so values, enums and classes are
      // written out in full every time they occur.
      if (handler.isComplexeObject()) {
         int referenceId = context.addReference(object);
         buffer.append(indent).append("<").append(startTag).append(typeAttribute).append(" id='")
               .append(String.valueOf(referenceId)).append("'>");
      } else {
         buffer.append(indent).append("<").append(startTag).append(typeAttribute).append(">");
      }
      
      // Children go to a separate buffer first so the code can tell whether there were any. A
      // complex object with children gets a line break after its start tag and indentation before
      // its end tag. An empty one stays on one line, for example "<ArrayList id='1'></ArrayList>".
      // Value elements get neither, so the text read back holds no formatting whitespace.
      StringWriter nextBuffer = new StringWriter();
      // Indentation grows by two spaces per level only when formatting. Otherwise indent stays as
      // given and no separators are written.
      handler.parseObject(object, getFormatXML() ? indent + "  " : indent, nextBuffer, context);
      
      if (handler.isComplexeObject() && nextBuffer.getBuffer().length() > 0) {
         buffer.append(crlf);
      }
      buffer.append(nextBuffer.toString());
      if (handler.isComplexeObject() && nextBuffer.getBuffer().length() > 0) {
         buffer.append(indent);
      }
      
      buffer.append("</").append(endTag).append(">").append(crlf);
   }
   
   /**
    * Convert XML to object.
    * @param xml xml containing the object
    * @return object contained in the xml
    */
   public Object xmlToObject(String xml) {
      return xmlToObject(new InputSource(new StringReader(xml)));
   }

   /**
    * Convert XML to object.
    * @param xmlInput xml data to read
    * @return object contained in the xml
    */
   public Object xmlToObject(InputSource xmlInput) {
      // The parse state lives in this serializer instance. One instance therefore reads one
      // document at a time and must not be used by several threads reading at once.
      contextStack.clear(); // nothing kept from an earlier (maybe failed) document
      references.clear();
      try {
         SAXParserFactory factory = SAXParserFactory.newInstance();
         // external entities are not resolved
         factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         SAXParser saxParser = factory.newSAXParser();
         saxParser.parse(xmlInput, saxHandlerImplementation); // fills content
         return content; // returned value
      } catch (XmlSerializer.Exception ex) {
         // Exceptions already of this type pass through unwrapped. Only others, such as SAX or I/O
         // errors, are wrapped.
         throw ex; // don't absorb any of my exceptions
      } catch (java.lang.Exception ex) {
         throw new Exception(ex);
      }
   }

   /**
    * SAX handler building objects from xml elements.
    */
   private class SAXHandlerImpl extends DefaultHandler {
      /**
       * Push the context of the started element. A bean, collection or map is its own final object, so its id is
       * available at once to the elements inside it that refer back to it.
       */
      @Override
      public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
         // The root element has no parent handler to ask, so its context comes straight from its
         // name and attributes. Every deeper element's context is created by the handler of its
         // parent.
         if (XmlSerializer.this.contextStack.isEmpty()) { // root element
            XmlSerializer.this.contextStack.add(XmlSerializer.this.createContextForElement(qName, attributes));
         } else {
            XmlSerializer.this.contextStack.add(XmlSerializer.this.contextStack.getLast().getHandler()
                  .startElement(qName, attributes, XmlSerializer.this.contextStack.getLast()));
         }
         XmlContext started = XmlSerializer.this.contextStack.getLast();
         // Only beans, maps and collections are registered while still open, because their context
         // object is already the final object. An element inside them that carries a ref to this
         // id then gets the same instance, which is how cycles are rebuilt. Arrays, values and
         // constructor-built beans only become their final object when they close, so their ids
         // are registered in endElement and cannot be referenced from inside themselves.
         if (started != null && started.getId() != null && (started instanceof BeanHandler.BeanContext
               || started instanceof MapHandler.MapContext || started.getHandler() instanceof CollectionHandler)) {
            XmlSerializer.this.references.put(started.getId(), started.getObject());
         }
      }
      
      /**
       * Pop the context of the ended element, build its object and pass it to the parent element.
       */
      @Override
      public void endElement(String uri, String localName, String qName) throws SAXException {
         Object content = null;
         XmlContext context = XmlSerializer.this.contextStack.removeLast(); // current element closed
         
         /* finalize deserialization */
         try {
            // finalizeDeserialization runs before getContent, so a bean's deserialized() hook sees
            // all its properties already set. A failure in either step is rethrown naming the
            // element.
            context.getHandler().finalizeDeserialization(context);
         } catch (java.lang.Exception ex) {
            throw new Exception("Unable to resolve object for element '" + qName + "'", ex);
         }

         /* create element object */
         try {
            content = context.getHandler().getContent(context);
         } catch (java.lang.Exception ex) {
            throw new Exception("Unable to resolve object for element '" + qName + "'", ex);
         }
         
         /* add reference if needed */
         if (context.getId() != null) {
            // The id is registered again with the finished content. For beans, maps and
            // collections this is the same instance already put in startElement. For an array, the
            // id maps to the built array, never to the temporary list.
            XmlSerializer.this.references.put(context.getId(), content); // available for later ref attributes
         }
         
         if (!XmlSerializer.this.contextStack.isEmpty()) { // pass content to the parent element
            XmlSerializer.this.contextStack.getLast().getHandler().endElement(qName, content,
                  XmlSerializer.this.contextStack.getLast());
         } else {
            XmlSerializer.this.content = content; // whole xml closed - root object defined
         }
      }
      
      /**
       * Pass character data to the current element.
       */
      @Override
      public void characters(char[] ch, int start, int length) throws SAXException {
         // Every chunk of text goes to the current handler, including whitespace between child
         // elements. The complex handlers ignore it, and value, enum and class handlers collect
         // it.
         XmlSerializer.this.contextStack.getLast().getHandler().appendText(new String(ch, start, length),
               XmlSerializer.this.contextStack.getLast());
      }
   }
   
   /**
    * Array xml handler.
    */
   protected static class ArrayHandler implements Handler {
      @Override
      public void appendText(String text, XmlContext context) {
         // no text append
      }
      
      @Override
      public boolean canHandle(Class<?> type, XmlSerializer serializer) {
         return type.isArray();
      }
      
      @Override
      @SuppressWarnings("unchecked")
      public void endElement(String qName, Object content, XmlContext context) {
         ((List) context.getObject()).add(content);
      }
      
      @Override
      public void finalizeDeserialization(XmlContext context) {
         // no action
      }
      
      @Override
      public Object getContent(XmlContext context) {
         // Items are collected in a list while the element is open, since the count is unknown
         // until it closes, and copied into an array of the component type here. Array.set unboxes
         // into primitive arrays, so a null item in an int[] fails at this point.
         Object array = Array.newInstance(context.getType().getComponentType(),
               ((List) context.getObject()).size());
         int i = 0;
         for (Object arrayItem : (List) context.getObject()) {
            Array.set(array, i++, arrayItem);
         }
         return array;
      }
      
      @Override
      public XmlContext createContext(Class<?> type, XmlSerializer serializer) {
         return new XmlContext(new ArrayList<Object>(), type, this, serializer);
      }
      
      @Override
      public XmlContext startElement(String qName, Attributes attributes, XmlContext context) {
         return context.getSerializer().createContextForElement(qName, attributes);
      }
      
      /** ************ Object to XML *********** */
      
      @Override
      public boolean isComplexeObject() {
         return true;
      }
      
      @Override
      public String getObjectEndTag(Object object) {
         return "Array";
      }
      
      @Override
      public String getObjectStartTag(Object object) {
         // The tag text includes a type attribute naming the component type. A String[] gives
         // "Array type='String'" and an int[][] gives "Array type='int[]'".
         return "Array type='" + toSimpleClassName(object.getClass().getComponentType()) + "'";
      }
      
      @Override
      public void parseObject(Object object, String indent, Writer buffer, ObjectContext context) throws IOException {
         for (int i = 0; i < Array.getLength(object); i++) {
            Object content = Array.get(object, i); // array item
            context.getSerializer().objectToXml(content, indent, buffer, context); // convert object to xml of next level
         }
      }
   }
   
   /**
    * Bean xml handler.
    */
   protected static class BeanHandler implements Handler {
      @Override
      public void appendText(String text, XmlContext context) {
         // no text append
      }
      
      @Override
      public boolean canHandle(Class<?> type, XmlSerializer serializer) {
         try {
            // Any declared no-argument constructor qualifies, private ones included. createContext
            // makes it accessible before calling it.
            type.getDeclaredConstructor();
            return true;
         } catch (java.lang.Exception ex) {
            return false;
         }
      }
      
      @Override
      public void endElement(String qName, Object content, XmlContext context) {
         resolveProperty((BeanContext) context, qName).setValue(content); // put content in the current property
      }
      
      @Override
      public void finalizeDeserialization(XmlContext context) {
         // The hook is looked up only among methods the bean's own class declares, not inherited
         // ones, and it takes no arguments. If it is absent or cannot be called, nothing happens.
         // An exception thrown by the hook itself is rethrown with that exception as cause.
         try {
            // optional bean hook: void deserialized()
            Method deserialized = context.getObject().getClass().getDeclaredMethod("deserialized");
            deserialized.setAccessible(true);
            deserialized.invoke(context.getObject());
         } catch (InvocationTargetException e) {
            throw new XmlSerializableException("Error finalizing deserialized bean.", e.getTargetException());
         } catch (java.lang.Exception e) {
            // no hook declared
         }
      }
      
      @Override
      public Object getContent(XmlContext context) {
         return context.getObject(); // unchanged
      }
      
      @Override
      public XmlContext createContext(Class<?> type, XmlSerializer serializer) {
         try {
            Constructor<?> emptyConstructor = type.getDeclaredConstructor();
            emptyConstructor.setAccessible(true);
            return new BeanContext(emptyConstructor.newInstance(), type, this, serializer);
         } catch (java.lang.Exception ex) {
            throw new Exception("Unable to instanciate bean class '" + type + "'", ex);
         }
      }
      
      @Override
      public XmlContext startElement(String qName, Attributes attributes, XmlContext context) {
         // A ref element is resolved before the property lookup, so it needs no type. The
         // referenced object then reaches the property named by the element through endElement.
         if (attributes.getValue("ref") != null) { // property value already built (or being built)
            return context.getSerializer().createContextForElement(qName, attributes);
         }
         Class<?> propertyType = resolveProperty((BeanContext) context, qName).getType();
         // The property element is named after the property, so only its type attribute can name a
         // class. With a null name, getClassForElement returns null when that attribute is absent,
         // and the declared property type is used instead. When the declared type is an array, the
         // class named by the attribute is taken as its component type.
         Class<?> desiredPropertyType = context.getSerializer().resolveElementClass(null, attributes,
               propertyType.isArray());
         XmlContext propertyContext = context.getSerializer().createContextForType(desiredPropertyType != null ? desiredPropertyType : propertyType);
         propertyContext.setId(attributes.getValue("id"));
         return propertyContext;
      }
      
      /**
       * Search a property in a bean.
       * @param info bean information
       * @param propertyName property name
       * @return property found
       */
      private Property resolveProperty(BeanContext info, String propertyName) {
         for (Property property : info.getProperties()) {
            if (property.getName().equals(propertyName)) {
               return property;
            }
         }
         throw new Exception("Property not found '" + toSimpleClassName(info.getObject().getClass()) + "."
               + propertyName + "'");
      }
      
      /** ************ Object to XML *********** */
      
      @Override
      public boolean isComplexeObject() {
         return true;
      }
      
      @Override
      public String getObjectEndTag(Object object) {
         return getObjectStartTag(object);
      }
      
      @Override
      public String getObjectStartTag(Object object) {
         return toSimpleClassName(object.getClass());
      }
      
      @Override
      public void parseObject(Object object, String indent, Writer buffer, ObjectContext context) {
         /* get current bean properties */
         Property[] properties = context.getSerializer().getPropertyResolver().getProperties(object);
         /* serialize object to xml */
         for (Property property : properties) {
            // Null property values are not written at all, so on reading the property keeps
            // whatever the constructor gave it.
            if (property.getValue() != null) {
               try {
                  // A type attribute is written only when the declared property type itself is in
                  // the polymorphic set. The check is an exact class match, so a property declared
                  // as a subclass of a listed type gets none.
                  context.getSerializer().objectToXml(property.getValue(), property.getName(),
                        context.getSerializer().getPolymorphicsTypes().contains(property.getType()), indent, buffer,
                        context);
               } catch (java.lang.Throwable where) {
                  java.lang.Throwable why = where;
                  // Reflection wraps the getter's own exception, so unwrapping it makes the
                  // reported cause the real one.
                  if (why instanceof InvocationTargetException) {
                     why = ((InvocationTargetException) why).getTargetException();
                  }
                  throw new Exception("Unable to serialize property '" + property.getName() + "'", why);
               }
            }
         }
      }
      
      public static class BeanContext extends XmlContext {
         private Property[] properties;
         
         public BeanContext(Object bean, Class<?> type, Handler handler, XmlSerializer serializer) {
            super(bean, type, handler, serializer);
            // Properties are resolved once per context and bound to this bean instance, so every
            // child element of the bean is set on the same object.
            this.properties = serializer.getPropertyResolver().getProperties(bean);
         }
         
         public Property[] getProperties() {
            return properties;
         }
      }
   }
   
   /**
    * Bean xml handler creating beans via a constructor taking the child elements as parameters.
    */
   protected static class BeanWithoutEmptyConstructorHandler extends BeanHandler {
      @Override
      public void appendText(String text, XmlContext context) {
         // no text append
      }
      
      public boolean canHandle(Class<?> type) {
         return true;
      }
      
      @Override
      @SuppressWarnings("unchecked")
      public void endElement(String qName, Object content, XmlContext context) {
         ((List) context.getObject()).add(content); // put content in the list of parameters
      }
      
      @Override
      public Object getContent(XmlContext context) {
         Object[] parameters = ((List) context.getObject()).toArray();
         try {
            // Children are collected as an ordered argument list whatever their element names.
            // They are matched against the public constructors in the order getConstructors
            // returns them, and the first with the same count and compatible types is used. A
            // child value matches a primitive parameter through its wrapper, and null matches any
            // non-primitive parameter. For example, children
            // <Integer>3</Integer><String>a</String> fit a constructor (int, String).
            for (Constructor constructor : context.getType().getConstructors()) { // first one taking the parameters: a wrapper for a primitive, null for an object
               Class[] parameterTypes = constructor.getParameterTypes();
               boolean matching = parameterTypes.length == parameters.length;
               for (int i = 0; matching && i < parameters.length; i++) {
                  matching = parameters[i] != null ? MethodUtils.isAssignmentCompatible(parameterTypes[i], parameters[i].getClass())
                        : !parameterTypes[i].isPrimitive();
               }
               if (matching) {
                  return constructor.newInstance(parameters);
               }
            }
            throw new NoSuchMethodException("No constructor of " + context.getType().getName() + " takes " + Arrays.asList(parameters));
         } catch (java.lang.Exception ex) {
            throw new Exception("Unable to create bean via constructor.", ex);
         }
      }
      
      @Override
      public void finalizeDeserialization(XmlContext context) {
         // no action
      }
      
      @Override
      public XmlContext createContext(Class<?> type, XmlSerializer serializer) {
         return new XmlContext(new ArrayList<Object>(), type, this, serializer);
      }
      
      @Override
      public XmlContext startElement(String qName, Attributes attributes, XmlContext context) {
         return context.getSerializer().createContextForElement(qName, attributes);
      }
   }
   
   /**
    * Java Class xml handler.
    */
   protected static class ClassHandler implements Handler {
      @Override
      public void appendText(String text, XmlContext context) {
         ((StringBuilder) context.getObject()).append(text); // collect class name
      }
      
      @Override
      public boolean canHandle(Class<?> type, XmlSerializer serializer) {
         return type == Class.class;
      }
      
      @Override
      public void endElement(String qName, Object content, XmlContext context) {
         // nothing
      }
      
      @Override
      public void finalizeDeserialization(XmlContext context) {
         // no action
      }
      
      @Override
      public Object getContent(XmlContext context) {
         try {
            return getClass().getClassLoader().loadClass(context.getObject().toString()); // class loaded from its name
         } catch (java.lang.Exception ex) {
            throw new Exception("Unable get content of class element.", ex);
         }
      }
      
      @Override
      public XmlContext createContext(Class<?> type, XmlSerializer serializer) {
         return new XmlContext(new StringBuilder(), type, this, serializer);
      }
      
      @Override
      public XmlContext startElement(String qName, Attributes attributes, XmlContext context) {
         throw new Exception("Child elements not allowed in a class element '"
               + toSimpleClassName(context.getType()) + "'");
      }
      
      /** ************ Object to XML *********** */
      
      @Override
      public boolean isComplexeObject() {
         return false;
      }
      
      @Override
      public String getObjectEndTag(Object object) {
         return getObjectStartTag(object);
      }
      
      @Override
      public String getObjectStartTag(Object object) {
         return toSimpleClassName(object.getClass());
      }
      
      @Override
      public void parseObject(Object object, String indent, Writer buffer, ObjectContext context) throws IOException {
         // Classes are written with their full name, unlike element names, and are loaded back by
         // that name through this class's loader.
         buffer.append(((Class) object).getName()); // class written as its name
      }
   }
   
   /**
    * Collection xml handler.
    */
   protected static class CollectionHandler implements Handler {
      @Override
      public void appendText(String text, XmlContext context) {
         // no text append
      }
      
      @Override
      public boolean canHandle(Class<?> type, XmlSerializer serializer) {
         return Collection.class.isAssignableFrom(type);
      }
      
      @Override
      @SuppressWarnings("unchecked")
      public void endElement(String qName, Object content, XmlContext context) {
         ((Collection) context.getObject()).add(content); // put current elemnt in the parent collection
      }
      
      @Override
      public void finalizeDeserialization(XmlContext context) {
         // no action
      }
      
      @Override
      public Object getContent(XmlContext context) {
         return context.getObject(); // unchanged
      }
      
      @Override
      public XmlContext createContext(Class<?> type, XmlSerializer serializer) {
         try {
            // newInstance needs an accessible no-argument constructor. Abstract collection types
            // have already been replaced by concrete ones in createContextForType.
            return new XmlContext((Collection) type.newInstance(), type, this, serializer);
         } catch (java.lang.Exception ex) {
            throw new Exception("Unable to instanciate collection type '" + type.getName() + "'");
         }
      }
      
      @Override
      public XmlContext startElement(String qName, Attributes attributes, XmlContext context) {
         return context.getSerializer().createContextForElement(qName, attributes); // current property
      }
      
      /** ************ Object to XML *********** */
      
      @Override
      public boolean isComplexeObject() {
         return true;
      }
      
      @Override
      public String getObjectEndTag(Object object) {
         return getObjectStartTag(object);
      }
      
      @Override
      public String getObjectStartTag(Object object) {
         return toSimpleClassName(object.getClass());
      }
      
      @Override
      public void parseObject(Object object, String indent, Writer buffer, ObjectContext context) throws IOException {
         // Elements follow the collection's iteration order. Reading adds them back in document
         // order.
         for (Object content : (Iterable) object) {
            context.getSerializer().objectToXml(content, indent, buffer, context); // convert object to xml of next level
         }
      }
   }
   
   /**
    * ENum xml handler.
    */
   protected static class EnumHandler implements Handler {
      @Override
      public void appendText(String text, XmlContext context) {
         ((StringBuilder) context.getObject()).append(text); // collect constant name
      }
      
      @Override
      public boolean canHandle(Class<?> type, XmlSerializer serializer) {
         return type.isEnum();
      }
      
      @Override
      public void endElement(String qName, Object content, XmlContext context) {
         // nothing
      }

      @Override
      public void finalizeDeserialization(XmlContext context) {
         // no action
      }
      
      @Override
      @SuppressWarnings("unchecked")
      public Object getContent(XmlContext context) {
         // The collected text must be exactly a constant name, since nothing trims it, so
         // surrounding whitespace makes valueOf fail. endElement reports that failure with the
         // element name.
         return Enum.valueOf((Class) context.getType(), context.getObject().toString()); // enum constant from its name
      }
      
      @Override
      public XmlContext createContext(Class<?> type, XmlSerializer serializer) {
         return new XmlContext(new StringBuilder(), type, this, serializer);
      }
      
      @Override
      public XmlContext startElement(String qName, Attributes attributes, XmlContext context) {
         throw new Exception("Child elements not allowed in an enum element '"
               + toSimpleClassName(context.getType()) + "'");
      }
      
      /** ************ Object to XML *********** */
      
      @Override
      public boolean isComplexeObject() {
         return false;
      }
      
      @Override
      public String getObjectEndTag(Object object) {
         return getObjectStartTag(object);
      }
      
      @Override
      public String getObjectStartTag(Object object) {
         return toSimpleClassName(object.getClass());
      }
      
      @Override
      public void parseObject(Object object, String indent, Writer buffer, ObjectContext context) throws IOException {
         buffer.append(object.toString()); // enum constant converted to string
      }
   }
   
   /**
    * Map xml handler.
    */
   protected static class MapHandler implements Handler {
      @Override
      public void appendText(String text, XmlContext context) {
         // no text append
      }
      
      @Override
      public boolean canHandle(Class<?> type, XmlSerializer serializer) {
         return Map.class.isAssignableFrom(type);
      }
      
      /**
       * Children alternate key, value, key, value. The flag starts false and is flipped before
       * use, so the first child is stored as a key and the second is put with it. With an odd
       * number of children, the last key is never put.
       */
      @Override
      @SuppressWarnings("unchecked")
      public void endElement(String qName, Object content, XmlContext context) {
         ((MapContext) context).contentIsKey = !((MapContext) context).contentIsKey; // keys and values alternate
         if (((MapContext) context).contentIsKey) // content is key
         {
            ((MapContext) context).key = content; // set current key value
         } else // content is value
         {
            ((Map) context.getObject()).put(((MapContext) context).key, content); // put content in the current property
         }
      }
      
      @Override
      public void finalizeDeserialization(XmlContext context) {
         // no action
      }
      
      @Override
      public Object getContent(XmlContext context) {
         return context.getObject(); // unchanged
      }
      
      @Override
      public XmlContext createContext(Class<?> type, XmlSerializer serializer) {
         try {
            return new MapContext((Map) type.newInstance(), type, this, serializer);
         } catch (java.lang.Exception ex) {
            throw new Exception("Unable to instanciate map type '" + type.getName() + "'");
         }
      }
      
      @Override
      public XmlContext startElement(String qName, Attributes attributes, XmlContext context) {
         return context.getSerializer().createContextForElement(qName, attributes); // current property
      }
      
      /**
       * Map deserialization context.
       */
      public static class MapContext extends XmlContext {
         private Object key;
         private boolean contentIsKey = false; // for XML parsing
         
         public MapContext(Map<Object, Object> map, Class type, Handler handler, XmlSerializer serializer) {
            super(map, type, handler, serializer);
         }
      }
      
      /** ************ Object to XML *********** */
      
      @Override
      public boolean isComplexeObject() {
         return true;
      }
      
      @Override
      public String getObjectEndTag(Object object) {
         return getObjectStartTag(object);
      }
      
      @Override
      public String getObjectStartTag(Object object) {
         return toSimpleClassName(object.getClass());
      }
      
      @Override
      public void parseObject(Object object, String indent, Writer buffer, ObjectContext context) throws IOException {
         // Each entry is written as two sibling elements, key then value, with no wrapper, and the
         // reader relies on this order. A null key or value is written as <null/>, so the pairs
         // stay aligned.
         for (Map.Entry<?, ?> entry : (Set<Map.Entry<?, ?>>) ((Map) object).entrySet()) { // for every map key/value pair
            context.getSerializer().objectToXml(entry.getKey(), indent, buffer, context); // convert key to xml of next level
            context.getSerializer().objectToXml(entry.getValue(), indent, buffer, context); // convert value to xml of next level
         }
      }
   }
   
   /**
    * Null xml handler.
    */
   protected static class NullHandler implements Handler {
      @Override
      public void appendText(String text, XmlContext context) {
         // no text append
      }
      
      @Override
      public boolean canHandle(Class<?> type, XmlSerializer serializer) {
         return type == null;
      }
      
      @Override
      public void endElement(String qName, Object content, XmlContext context) {
         // nothing
      }
      
      @Override
      public void finalizeDeserialization(XmlContext context) {
         // no action
      }
      
      @Override
      public Object getContent(XmlContext context) {
         return null;
      }
      
      @Override
      public XmlContext createContext(Class<?> type, XmlSerializer serializer) {
         return new XmlContext(null, type, this, serializer);
      }
      
      @Override
      public XmlContext startElement(String qName, Attributes attributes, XmlContext context) {
         return null; // no context
      }
      
      /** ************ Object to XML *********** */
      
      @Override
      public boolean isComplexeObject() {
         return false;
      }
      
      @Override
      public String getObjectEndTag(Object object) {
         return null;
      }
      
      @Override
      public String getObjectStartTag(Object object) {
         // On reading, getClassForElement recognises this tag as a null value.
         return "null";
      }
      
      @Override
      public void parseObject(Object object, String indent, Writer buffer, ObjectContext context) {
         // nothing
      }
   }
   
   /**
    * Handles all reference ids.
    */
   protected static class ReferenceHandler implements Handler {
      @Override
      public void appendText(String text, XmlContext context) {
         // no text append
      }
      
      @Override
      public boolean canHandle(Class<?> type, XmlSerializer serializer) {
         return false; // never used as a real handler
      }
      
      @Override
      public void endElement(String qName, Object content, XmlContext context) {
         // nothing
      }
      
      @Override
      public void finalizeDeserialization(XmlContext context) {
         // no action
      }
      
      @Override
      public Object getContent(XmlContext context) {
         // The context object is the referenced instance itself, so the parent receives the same
         // object, not a new one.
         return context.getObject(); // the content is the object itself
      }
      
      @Override
      public XmlContext createContext(Class<?> type, XmlSerializer serializer) {
         return null; // never used to create contexts
      }
      
      @Override
      public XmlContext startElement(String qName, Attributes attributes, XmlContext context) {
         throw new Exception("Child elements not allowed in a referenced element '"
               + toSimpleClassName(context.getType()) + "'");
      }
      
      /** ************ Object to XML *********** */
      
      @Override
      public boolean isComplexeObject() {
         return false;
      }
      
      @Override
      public String getObjectEndTag(Object object) {
         return null; // never used as a real handler
      }
      
      @Override
      public String getObjectStartTag(Object object) {
         return null; // never used as a real handler
      }
      
      @Override
      public void parseObject(Object object, String indent, Writer buffer, ObjectContext context) {
         // nothing
      }
   }
   
   /**
    * Primary object xml handler.
    */
   protected static class ValueHandler implements Handler {
      @Override
      public void appendText(String text, XmlContext context) {
         ((StringBuilder) context.getObject()).append(text); // collect value text
      }

      @Override
      public boolean canHandle(Class<?> type, XmlSerializer serializer) {
         // A type is a value if it has its own converter or if ConvertUtils has one registered for
         // it. The same test decides both writing and reading.
         return serializer.getConverters().containsKey(type) || ConvertUtils.lookup(type) != null;
      }

      @Override
      public void endElement(String qName, Object content, XmlContext context) {
         // nothing
      }

      @Override
      public void finalizeDeserialization(XmlContext context) {
         // no action
      }

      @Override
      public Object getContent(XmlContext context) {
         // A converter registered for the exact class wins over the default one. There is no
         // lookup by superclass.
         Converter<?> converter = context.getSerializer().getConverters().get(context.getType());
         if (converter == null) {
            converter = context.getSerializer().getDefaultConverter();
         }
         // The whole collected text is converted exactly as received. SAX may deliver it in
         // several characters() calls, hence the StringBuilder.
         return converter.convertToObject(context.getObject().toString(), context.getType()); // value converted from text
      }

      @Override
      public XmlContext createContext(Class<?> type, XmlSerializer serializer) {
         return new XmlContext(new StringBuilder(), type, this, serializer);
      }
      
      @Override
      public XmlContext startElement(String qName, Attributes attributes, XmlContext context) {
         throw new Exception("Child elements not allowed in a value element '"
               + toSimpleClassName(context.getType()) + "'");
      }

      /** ************ Object to XML *********** */
      
      @Override
      public boolean isComplexeObject() {
         return false;
      }
      
      @Override
      public String getObjectEndTag(Object object) {
         return getObjectStartTag(object);
      }
      
      @Override
      public String getObjectStartTag(Object object) {
         return toSimpleClassName(object.getClass());
      }
      
      @Override
      @SuppressWarnings("unchecked")
      public void parseObject(Object object, String indent, Writer buffer, ObjectContext context) throws IOException {
         Converter localConverter = context.getSerializer().getConverters().get(object.getClass());
         if (localConverter == null) {
            localConverter = context.getSerializer().getDefaultConverter();
         }
         // The ampersand is replaced first, so the "&lt;" and "&gt;" made by the later
         // replacements are not escaped a second time. For example, "a<b&c" becomes
         // "a&lt;b&amp;c". Quotes are left as they are, because values are only ever written as
         // element text, never inside an attribute.
         buffer.append(String.valueOf(localConverter.convertToString(object)).replace("&", "&amp;").replace("<", "&lt;")
               .replace(">", "&gt;")); // value converted to string, markup characters escaped
      }
   }
   
   /**
    * Object serialization context.
    */
   private static class ObjectContext {
      private XmlSerializer serializer;
      /**
       * Objects are told apart by identity, so the equals and hashCode of user objects are never
       * called and cannot merge distinct objects.
       */
      private Map<Object, Integer> references = new IdentityHashMap<Object, Integer>(); // object references


      /**
       * Create a new context for object serialization.
       * @param serializer context's serialiser
       */
      public ObjectContext(XmlSerializer serializer) {
         this.serializer = serializer;
      }
      
      /**
       * Add a new reference in the context.
       * @param object object which must be referenced
       * @return reference id defining this object
       */
      public int addReference(Object object) {
         // The size is read before the put, so ids run 1, 2, 3 in the order objects are first met.
         // Entries are never removed, which keeps every id unique within one document.
         references.put(object, references.size() + 1); // object linked to reference id
         return references.size();
      }

      /**
       * Return map of references. Keys are objects and values are reference ids.
       * @return map of references
       */
      public Map<Object, Integer> getReferences() {
         return references;
      }

      /**
       * Return the serializer used to create this context.
       * @return the serializer
       */
      public XmlSerializer getSerializer() {
         return serializer;
      }
   }
   
   /**
    * XML to object deserialization context: the element type and the object being built.
    */
   private static class XmlContext {
      private Object object;
      private Class<?> type;
      private String id;
      private Handler handler;
      private XmlSerializer serializer;
      
      /**
       * Create a new context without type.
       * @param object object associated to this context
       * @param handler handler used for deserialization
       * @param serializer context's serialiser
       */
      public XmlContext(Object object, Handler handler, XmlSerializer serializer) {
         this(object, null, handler, serializer);
      }
      
      /**
       * Create a new context for deserialization.
       * @param object object associated to this context
       * @param type object type
       * @param handler handler used for deserialization
       * @param serializer context's serialiser
       */
      public XmlContext(Object object, Class<?> type, Handler handler, XmlSerializer serializer) {
         this.object = object;
         this.type = type;
         this.handler = handler;
         this.serializer = serializer;
      }
      
      public Handler getHandler() {
         return handler;
      }
      
      public Object getObject() {
         return object;
      }
      
      public XmlSerializer getSerializer() {
         return serializer;
      }
      
      public Class<?> getType() {
         return type;
      }
      
      public String getId() {
         return id;
      }
      
      public void setId(String id) {
         this.id = id;
      }
   }
   
   /**
    * Attribute value resolver for fields.
    */
   protected static class FieldPropertyResolver implements PropertyResolver {
      /**
       * Return all non transient and non static fields, including inherited ones.
       * @param object object to serialize
       * @return object fields
       */
      public Property[] getProperties(Object object) {
         List<Property> properties = new ArrayList<Property>();
         getAllProperties(object.getClass(), object, properties);
         return properties.toArray(new Property[properties.size()]);
      }
            
      /**
       * Find all properties in a class, subclass by subclass.
       * @param aClass class to analyse
       * @param object object to resolve attribute from
       * @param properties properties found
       */
      private void getAllProperties(Class<?> aClass, Object object, List<Property> properties) {
         if (aClass == null) { // recusion end
            return;
         }
         
         // The class's own fields come before those of its superclasses. When a subclass field
         // hides one with the same name, both are listed, and the lookup by name in BeanHandler
         // finds the subclass field first.
         Field[] fields = aClass.getDeclaredFields(); // specific fields only
         for (Field field : fields) {
            if (!Modifier.isTransient(field.getModifiers())
                  && !Modifier.isStatic(field.getModifiers())) {
               properties.add(new Property(object, field));
            }
         }
         
         getAllProperties(aClass.getSuperclass(), object, properties); // recursion
      }

      /**
       * Field based property.
       */
      private static class Property implements XmlSerializer.Property {
         private Object target;
         private Field field;
         
         /**
          * Field property of an object.
          * @param target object owning the field
          * @param field field
          */
         public Property(Object target, Field field) {
            // The field is made accessible so that private fields can be read and written.
            field.setAccessible(true);
            this.target = target;
            this.field = field;
         }

         public String getName() {
            return field.getName();
         }
         
         public Class<?> getType() {
            return field.getType();
         }

         public Object getValue() {
            try {
               return field.get(target);
            } catch (java.lang.Exception ex) {
               throw new Exception("Error getting property value.", ex);
            }
         }
         
         public void setValue(Object value) {
            try {
               field.set(target, value);
            } catch (java.lang.Exception ex) {
               throw new Exception("Error setting property value.", ex);
            }
         }
      }
   }

   /**
    * Attribute value resolver for beans.
    */
   protected static class BeanPropertyResolver implements PropertyResolver {
      /**
       * BEAN_PROPERTY_RESOLVER is one static instance shared by every serializer, so changing this
       * flag on it changes every serializer that uses it.
       */
      private boolean beanPropertiesOnly = true; // by default, only properties with getter and setter are used
      
      /**
       * Return bean properties as properties (with getter and setter).
       * @param object object to serialize
       * @return bean properties
       */
      public Property[] getProperties(Object object) {
         PropertyDescriptor[] propertyDescriptors = PropertyUtils.getPropertyDescriptors(object);
         List<Property> properties = new ArrayList<Property>();
         for (PropertyDescriptor propertyDescriptor : propertyDescriptors) {
            if (((!beanPropertiesOnly && propertyDescriptor.getReadMethod() != null) // use readable properties
               || (beanPropertiesOnly && propertyDescriptor.getReadMethod() != null && propertyDescriptor.getWriteMethod() != null)) // use standard properties (getter/setter)
               && !propertyDescriptor.getName().equals("class")) // always exclude class property
            {
               properties.add(new Property(object, propertyDescriptor));
            }
         }
         return properties.toArray(new Property[properties.size()]);
      }
      
      /**
       * Return resolver behavior. If true (by default), only properties with a getter and a setter are used. If
       * false, all properties having a getter are used.
       * @return resolver behavior
       */
      public boolean isBeanPropertiesOnly() {
         return beanPropertiesOnly;
      }

      /**
       * Set resolver behavior. If set to true (by default), only properties with a getter and a setter are used. If set as
       * false, all properties having a getter are used.
       * @param beanPropertiesOnly resolver behavior
       */
      public void setBeanPropertiesOnly(boolean beanPropertiesOnly) {
         this.beanPropertiesOnly = beanPropertiesOnly;
      }


      /**
       * Bean property description.
       */
      private static class Property implements XmlSerializer.Property {
         private Object target;
         private PropertyDescriptor propertyDescriptor;
         
         /**
          * Bean property of an object.
          * @param target object owning the property
          * @param propertyDescriptor bean property descriptor
          */
         public Property(Object target, PropertyDescriptor propertyDescriptor) {
            this.target = target;
            this.propertyDescriptor = propertyDescriptor;
         }

         public String getName() {
            return propertyDescriptor.getName();
         }
         
         public Class<?> getType() {
            return propertyDescriptor.getPropertyType();
         }

         public Object getValue() {
            try {
               return propertyDescriptor.getReadMethod().invoke(target);
            } catch (java.lang.Exception ex) {
               throw new Exception("Error getting property value.", ex);
            }
         }
         
         public void setValue(Object value) {
            try {
               propertyDescriptor.getWriteMethod().invoke(target, value);
            } catch (java.lang.Exception ex) {
               throw new Exception("Error setting property value.", ex);
            }
         }
      }
   }

   /**
    * Bean property description.
    */
   protected interface Property {
      /**
       * Return property value.
       * @return property value.
       */
      Object getValue();
      
      /**
       * Set property value.
       * @param value new property value
       */
      void setValue(Object value);
      
      /**
       * Return property name.
       * @return property name
       */
      String getName();
      
      /**
       * Return property type.
       * @return property type
       */
      Class<?> getType();
   }
   
   /**
    * Interface describing a resolver used to get and set properties values. A resolver is free to extract properties
    * in what ever manner it wants (bean properties, fields, ...)
    */
   protected interface PropertyResolver {
      /**
       * Return object properties.
       * @param object object to serialize 
       * @return list of resolved properties
       */
      Property[] getProperties(Object object);
   }
   
   /**
    * <p>This interface is used to convert a primary object to its XML text version, and to convert this text version
    *    back to the original primary object.</p>
    * <p>Converters are registered by type in the serializer; types without a specific converter use the
    *    default converter.</p>
    */
   public interface Converter<T> {
      /**
       * Get text version of bean content.
       * @param bean bean to convert
       * @return text version of bean content
       */
      String convertToString(T bean);

      /**
       * Convert text to object. Object type is calculated from XML.
       * @param content bean content
       * @param objectClass destination class
       * @return object generated from string content
       */
      T convertToObject(String content, Class<?> objectClass);
   }
   
   /**
    * Apache Commons BeanUtils wrapper.
    */
   public static class ConvertUtilConverter implements Converter<Object> {
      public String convertToString(Object bean) {
         return String.valueOf(bean);
      }
      
      public Object convertToObject(String content, Class<?> objectClass) {
         return ConvertUtils.convert(content, objectClass);
      }
   }
       
   /**
    * Interface describing a handler serializing and deserializing the objects of the types it can handle.
    */
   protected interface Handler {
      /**
       * Append text value. This method is called for non complexe types, as the text contained between childs nodes
       * in Map or List element.
       * @param text text to add to current content
       * @param context current object context used for serialisation/deserialisation
       */
      void appendText(String text, XmlContext context);

      /**
       * Deserialization finalization. This method is called when a serialized element is closed, just before the
       * object representing this element is resolved. It allows the object to do some treatments before being
       * included in its parent (ie, if included object have a transient object, it can been recreated in this method).
       * @param context object context
       */
      void finalizeDeserialization(XmlContext context);

      /**
       * Test handler capacity. Return true if this handler can handle the declared type.
       * @param type object type
       * @param serializer XML serializer with features allowing testing
       * @return true if the handler can handle testedClass
       */
      boolean canHandle(Class<?> type, XmlSerializer serializer);

      /**
       * Next level complexe element have been parsed. The parent element can process all child elements, and
       * particulary, set it into an object property (complexe) or add it to a complexe element (array, map,
       * collection).
       * It is called each time a subelement is resolved, so two consecutives elements can be in a list or in
       * two different properties. So, this method must be written in order to allow null values (for non array,
       * collection and map elements).
       * @param name sublement name
       * @param content next level complexe element
       * @param context parent object context
       */
      void endElement(String name, Object content, XmlContext context);

      /**
       * Object complete parsing. This method is called when the object is complete (when its end element is reached).
       * @param context parent object context
       * @return current object
       */
      Object getContent(XmlContext context);
      
      /**
       * Create XML context.
       * @param type context type
       * @param serializer object serialisation includind class mappings
       * @return context for parsing
       */
      XmlContext createContext(Class<?> type, XmlSerializer serializer);

      /**
       * Next level complexe element was declared as beginning. This method returns the context of the
       * next level element, which must be builded (ie the item for an array).
       * @param qName child element qname
       * @param attributes child attributes 
       * @param context current context
       * @return the context of this child elements
       */
      XmlContext startElement(String qName, Attributes attributes, XmlContext context);

      
      /** ************ Object to XML *********** */

      /**
       * Return if this handle is referencing real complexe object. This is used to decide if the
       * children are written on their own indented lines.
       * Complexe types are serialized in reference and have an id.
       * @return is a complexe serializable object
       */
      boolean isComplexeObject();

      /**
       * Return object end element tag.
       * @param object object to write into xml
       * @return end element tag (null for an empty element)
       */
      String getObjectEndTag(Object object);

      /**
       * Return object start element tag.
       * @param object object to write into xml
       * @return object tag part (ie the element type or class name)
       */
      String getObjectStartTag(Object object);

      /**
       * Write the textual xml representation for an object.
       * @param object object to serialise
       * @param indent file indent
       * @param buffer xml data
       * @param context parsing context
       */
      void parseObject(Object object, String indent, Writer buffer, ObjectContext context) throws IOException;
   }
         
   /**
    * XML Serializable exception.
    */
   public static class Exception extends RuntimeException {
      public Exception() {
         super();
      }
      
      public Exception(String message) {
         super(message);
      }
      
      public Exception(String message, Throwable cause) {
         super(message, cause);
      }
      
      public Exception(Throwable cause) {
         super(cause);
      }
   }

   /**
    * Return class simple name (ie the name without the package, but with containing classes), compatible with java type name.
    * @param aClass class name to convert
    * @return "compatible" java name
    */
   private static String toSimpleClassName(Class<?> aClass) {
      // Element names drop the package, so reading finds the class again only through the mappings
      // or the package list. String gives "String", int[][] gives "int[][]", and a nested
      // Outer.Inner gives "Outer$Inner".
      if (aClass.isArray()) {
         return toSimpleClassName(aClass.getComponentType()) + "[]";
      }
      if (aClass.getEnclosingClass() != null) {
         // getName keeps the "$" separators of nested classes. Removing the package and its dot
         // leaves "Outer$Inner", which loads again as the package name + ".Outer$Inner".
         // getSimpleName would give only "Inner".
         return aClass.getName().substring(aClass.getPackage().getName().length() + 1);
      }
      return aClass.getSimpleName();
   }
}
