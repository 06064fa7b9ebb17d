/*
 * Models a menu entry with a title and, optionally, a URL, a header or text-only flag, a nested
 * list of entries and a command, set through chained setters that return the same object. The
 * nested Builder collects entries into a list and merges any entry whose title is already present.
 * It can also fill such a list from an XML asset, whose root's child elements describe headers,
 * links, commands and sublists. Equality and hashing use only the title, and that is what lets the
 * builder detect repeats.
 */
package com.fenvilix.framework.hub.data;

import android.content.Context;

import com.fenvilix.framework.hub.interfaces.ICommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ListViewItem implements Serializable
{

	private final String title;

	private String url;

	private boolean header;

	private boolean textOnly;

	private ArrayList<ListViewItem> subList;

	private ICommand execute;

	public ListViewItem(String title)
	{
		this.title = title;
	}

	public String getTitle()
	{
		return title;
	}

	public String getUrl()
	{
		return url;
	}

	public ListViewItem url(String url)
	{
		this.url = url;
		return this;
	}

	public boolean isHeader()
	{
		return header;
	}

	public ListViewItem header(boolean header)
	{
		this.header = header;
		return this;
	}

	public boolean isText()
	{
		return textOnly;
	}

	public ListViewItem text(boolean text)
	{
		this.textOnly = text;
		return this;
	}

	public ArrayList<ListViewItem> getSubList()
	{
		return subList;
	}

	public ListViewItem subList(ArrayList<ListViewItem> subList)
	{
		this.subList = subList;
		return this;
	}

	/**
	 * Appends rather than replaces: a null argument changes nothing, and a missing list is created
	 * first so the entries have somewhere to go.
	 */
	public ListViewItem addSubList(ArrayList<ListViewItem> subList)
	{
		if (subList != null)
		{
			if (this.subList == null)
				this.subList = new ArrayList<ListViewItem>();
			this.subList.addAll(subList);
		}
		return this;
	}

	public ICommand getExecute()
	{
		return execute;
	}

	public ListViewItem execute(ICommand execute)
	{
		this.execute = execute;
		return this;
	}

	@Override
	public int hashCode()
	{
		// Uses only the title, matching equals, so items with the same title hash alike whatever
		// their other fields; a null title hashes to 21.
		return (title == null ? 0 : title.hashCode()) + 21;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == null || getClass() != obj.getClass())
			return false;

		ListViewItem compare = (ListViewItem) obj;
		return getTitle() == null ? compare.getTitle() == null : getTitle().equals(compare.getTitle());
	}

	public static class Builder
	{
		ArrayList<ListViewItem> items = new ArrayList<ListViewItem>();

		public static ListViewItem listViewItem(String title)
		{
			return new ListViewItem(title);
		}

		public Builder addItems(ListViewItem... items)
		{
			for (ListViewItem item : items)
				add(item);

			return this;
		}

		public Builder addTitledItems(String... titles)
		{
			for (String title : titles)
				add(listViewItem(title));

			return this;
		}

		/**
		 * An item whose title is already present is not added again; only its sublist is appended
		 * to the existing item, and its URL, flags and command are dropped. For example, adding
		 * "A" with [x] and then "A" with [y] leaves one "A" holding [x, y]. Null is ignored.
		 */
		public Builder add(ListViewItem item)
		{
			if (item != null)
			{
				int index = items.indexOf(item);
				if (index >= 0)
				{
					items.get(index).addSubList(item.getSubList());
				}
				else
					items.add(item);
			}
			return this;
		}

		public Builder add(List<ListViewItem> items)
		{
			if (items != null)
			{
				for (ListViewItem item : items)
					add(item);
			}
			return this;
		}

		public ArrayList<ListViewItem> build()
		{
			// Hands back the builder's own list rather than a copy, so items added afterwards
			// appear in it too.
			return items;
		}

		/**
		 * Returns null, not an empty list, when the asset cannot be opened or parsed. A fresh
		 * builder does the parsing, so the items this builder already holds are neither read nor
		 * changed.
		 */
		public List<ListViewItem> loadXml(Context context, String filename)
		{
			List<ListViewItem> menuItems = null;
			Document doc = null;

			InputStream is = null;
			try
			{
				is = context.getAssets().open(filename);

				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				doc = db.parse(is);
			}
			catch (Exception e)
			{
				// a missing or malformed file yields no items
			}
			finally
			{
				if (is != null)
				{
					try
					{
						is.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}

			if (doc != null)
			{
				ListViewItem.Builder builder = new Builder();
				parseNodes(doc.getDocumentElement().getChildNodes(), builder);
				menuItems = builder.build();
			}

			return menuItems;
		}

		private void parseNodes(NodeList nodeList, Builder parent)
		{
			if (nodeList != null)
			{
				for (int i = 0; i < nodeList.getLength(); i++)
				{
					// Skips text, comment and whitespace nodes between elements.
					if (nodeList.item(i).getNodeType() != Node.ELEMENT_NODE)
						continue;

					try
					{
						Element currentNode = (Element) nodeList.item(i);
						String type = currentNode.getAttribute("type");
						// A child without a name element throws here, and the catch below drops
						// just that element.
						String name = currentNode.getElementsByTagName("name").item(0).getTextContent();
						// An unrecognised or absent type attribute matches no case, so the element
						// adds nothing.
						switch (type)
						{
							case "header":
								parent.add(ListViewItem.Builder.listViewItem(name).header(true));
								break;

							case "url":
								String url = currentNode.getElementsByTagName("url").item(0).getTextContent();
								parent.add(ListViewItem.Builder.listViewItem(name).url(url));
								break;

							case "exec":
								String clas = currentNode.getElementsByTagName("class").item(0).getTextContent();
								// The named class is loaded and created through its no-argument
								// constructor; if that fails, the entry is skipped.
								parent.add(ListViewItem.Builder.listViewItem(name).execute(((ICommand) Class.forName(clas).newInstance())));
								break;

							case "sublist":
								ListViewItem.Builder subBuilder = new ListViewItem.Builder();
								// Only direct children, as at the top level, so a nested sublist
								// keeps its own items.
								parseNodes(currentNode.getChildNodes(), subBuilder);
								// Sublist entries also pass through Builder.add, so repeated
								// titles inside a sublist are merged too.
								parent.add(ListViewItem.Builder.listViewItem(name).subList(subBuilder.build()));
								break;
						}

					}
					catch (Exception ignored)
					{
					}
				}
			}
		}
	}
}
