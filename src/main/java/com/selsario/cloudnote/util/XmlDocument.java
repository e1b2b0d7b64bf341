package com.selsario.cloudnote.util;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * xml文档工具类
 * 对xml文档常用解析方法做了简单封装
 */
public class XmlDocument {
    /**
     * 获取文档解析器
     * @return 文档解析器
     * @throws ParserConfigurationException
     */
    public static DocumentBuilder getDocumentBuilder()
            throws ParserConfigurationException {
        // A new factory and builder are made on every call.
        DocumentBuilderFactory docBuilderFactory = null;
        // Obtain a new instance of a DOM document builder factory.
        docBuilderFactory = DocumentBuilderFactory.newInstance();
        // reconfigure the instance of this factory.
        // Setting factory for a no validating DOM parser. 
        docBuilderFactory.setValidating(false);
        // Setting to ignore comments.
        docBuilderFactory.setIgnoringComments(true);
        // Setting white space to ignore in element contents.
        docBuilderFactory.setIgnoringElementContentWhitespace(true);
        // Reject DOCTYPE declarations to keep external entities out,
        // where the parser supports it.
        try {
            // If the parser rejects this feature, DOCTYPE declarations are still accepted.
            docBuilderFactory.setFeature(
                    "http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // feature not supported by this parser
        }
        // Returns the DOM parser
        return docBuilderFactory.newDocumentBuilder();
    }
    
    
    /**
     * 根据名称获取第一个子元素
     * @param element 父元素
     * @param strChildName 需要查找的元素名称
     * @return 第一个匹配的元素, 没有则返回null
     */
    public static Element xmlGetFirstChild(Element element, String strChildName) {
        // getElementsByTagName searches all descendants in document order, not just direct
        // children, so the first match may be nested deeper.
        NodeList nodes = element.getElementsByTagName(strChildName);
        if (nodes == null || nodes.getLength() == 0) {
            return null;
        }
        return (Element)nodes.item(0);
    }
    
    /**
     * 获取文本内容 
     * @param node 节点
     * @return 节点文本内容
     */
    public static String xmlGetTextContent(Node node) {
        // A null node or one with no children gives "". Only the first child's value is read, so
        // text split across nodes comes back partial, and a first child that is an element gives
        // null.
        String strText = null;
        if (node == null) {
            strText = "";
        } else {
            Node textNode = node.getFirstChild();
            if (textNode == null) {
                strText = "";
            } else {
                strText = textNode.getNodeValue();
            }
        }
        return strText;
    }
}
