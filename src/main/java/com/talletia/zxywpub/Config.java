/*
 * Parses one XML document at construction and answers slash-separated element paths by walking the
 * root kept in memory, so later file changes show only in a new Config.
 */
package com.talletia.zxywpub;

import java.io.File;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * XML配置文件读取: name为""时读取缺省的config.xml
 * (系统属性zxywpub.config指定其路径, 否则从classpath中查找)
 */
public class Config
{
	private Element root;

	public Config(String name) throws Exception
	{
		// An existing file path wins; otherwise config.xml, or name itself, is loaded from the
		// classpath.
		String path = "".equals(name) ? System.getProperty("zxywpub.config") : name;
		InputStream in = (path != null && new File(path).exists())
				? new java.io.FileInputStream(path)
				: Config.class.getClassLoader().getResourceAsStream("".equals(name) ? "config.xml" : name);
		if (in == null)
			throw new Exception("config file not found: " + name);
		try
		{
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * 按元素路径(如/config/app/servicekey)取值, 不存在时返回缺省值
	 */
	public String getStringValue(String path, String defaultValue)
	{
		// /config/db/url splits into config, db and url: the first must be the root tag, and each
		// later name takes the first child with that name.
		String[] names = path.replaceFirst("^/", "").split("/");
		if (!root.getTagName().equals(names[0]))
			return defaultValue;
		Node node = root;
		for (int i = 1; i < names.length && node != null; i++)
		{
			Node child = node.getFirstChild();
			while (child != null && !names[i].equals(child.getNodeName()))
				child = child.getNextSibling();
			node = child;
		}
		return node == null ? defaultValue : node.getTextContent().trim();
	}
}
