package unnamed;

/**
 * Element transformer function.
 */
public interface Transform<Element> {
    /**
     * Takes one element and returns its mapped element.
     */
    Element map(Element element);
}
