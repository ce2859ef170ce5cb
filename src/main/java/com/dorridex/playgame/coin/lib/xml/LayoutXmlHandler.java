/*
 * SAX callbacks that fill one LayoutConfig. startDocument creates it, startElement tracks whether
 * the current activity matches and turns view elements into ViewConfig entries, and endElement
 * hands the collected list over when a matching activity closes. Read the result with
 * getRootLayout after parsing, for example through XmlParser.parse.
 */
package com.dorridex.playgame.coin.lib.xml;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Objects;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.dorridex.playgame.coin.lib.model.LayoutConfig;
import com.dorridex.playgame.coin.lib.model.ViewConfig;

/**
 * Builds one LayoutConfig from a layout file. An activity element whose mode attribute contains
 * the requested mode supplies the layout name and the view elements.
 */
public class LayoutXmlHandler extends DefaultHandler {
    private LayoutConfig rootLayout;
    private int mode = 0;
    private ArrayList views = new ArrayList<ViewConfig>();
    /**
     * Starts true, so view elements that appear before any activity element are collected as well;
     * each activity start resets it.
     */
    private boolean matching = true;

    public LayoutXmlHandler(int mode) {
        this.mode = mode;
    }

    /**
     * Null until startDocument has run.
     */
    public LayoutConfig getRootLayout() {
        return rootLayout;
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        if (localName.equalsIgnoreCase("activity")) {
            // Clearing matching here stops view elements that sit between activities from being
            // collected.
            if (matching) {
                matching = false;
                rootLayout.setViews(views);
            }
        }

    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        rootLayout = new LayoutConfig();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equalsIgnoreCase("activity")) {
            // The match is by substring of the decimal mode: mode 2 matches mode="2" and "1,2",
            // and also "12". Every activity element needs a mode attribute, since contains is
            // called on it directly. Each matching activity overwrites the layout name.
            if (attributes.getValue("mode").contains(mode + "")) {
                matching = true;
                rootLayout.setName(attributes.getValue("layout"));
            } else {
                matching = false;
            }
        }
        if (matching) {
            if (localName.equalsIgnoreCase("view")) {
                ViewConfig view = new ViewConfig(Objects.requireNonNull(rootLayout));
                // The id is copied as is, so it is null when the attribute is missing; the other
                // attributes are left unset when empty or absent.
                view.setId(attributes.getValue("id"));
                // Each attribute is copied only when non-empty.
                if (!TextUtils.isEmpty(attributes.getValue("type"))) {
                    view.setType(attributes.getValue("type"));
                }

                if (!TextUtils.isEmpty(attributes.getValue("textColor"))) {
                    view.setTextColor(attributes.getValue("textColor"));
                }

                if (!TextUtils.isEmpty(attributes.getValue("customTextColor"))) {
                    view.setCustomTextColor(attributes.getValue("customTextColor"));
                }
                if (!TextUtils.isEmpty(attributes.getValue("backgroundColor"))) {
                    view.setBackgroundColor(attributes.getValue("backgroundColor"));
                }
                if (!TextUtils.isEmpty(attributes
                        .getValue("backgroundDrawable"))) {
                    view.setBackgroundDrawable(attributes.getValue("backgroundDrawable"));
                }
                if (!TextUtils.isEmpty(attributes
                        .getValue("customBackgroundColor"))) {
                    view.setCustomBackgroundColor(attributes
                            .getValue("customBackgroundColor"));
                }
                if (!TextUtils.isEmpty(attributes
                        .getValue("customBackgroundDrawable"))) {
                    view.setCustomBackgroundDrawable(attributes
                            .getValue("customBackgroundDrawable"));
                }
                if (!TextUtils
                        .isEmpty(attributes.getValue("progressDrawable"))) {
                    view.setProgressDrawable(attributes
                            .getValue("progressDrawable"));
                }
                // views is never cleared, so a later matching activity appends to the same list
                // and setViews receives it again.
                views.add(view);
            }
        }
    }

}
