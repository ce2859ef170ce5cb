/*
 * A SAX handler copies the text of known elements into static fields of PayConfig and reads an
 * integer result attribute from a secret element. startElement clears the shared text buffer,
 * characters appends to it, and endElement stores the buffer in the field whose tag name matches,
 * ignoring case. The assigned fields stay set in PayConfig after parsing. resultCode stays -1
 * unless a secret element carries a parsable result.
 */
package com.dorridex.playgame.coin.lib.util;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ResponseHandler extends DefaultHandler{
	/**
	 * -1 means no result was read. It remains so if no secret element appears or its result
	 * attribute is not an integer.
	 */
	private int resultCode = -1 ;
	/**
	 * The current element's text, shared by three callbacks and cleared at each start tag.
	 */
	private String text;
	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// a value may come in several chunks, for example around an entity
		text += new String(ch , start, length);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// Matching uses qName, so a prefixed name such as "x:appname" matches nothing. Because
		// text is cleared only on start tags, a parent's end tag sees its last child's text plus
		// anything after it. Only leaf elements give clean values.
		if(qName.equalsIgnoreCase("default_partner")){
			PayConfig.defaultPartner = text;
		}else if(qName.equalsIgnoreCase("default_seller")){
			PayConfig.defaultSeller = text;
		}else if(qName.equalsIgnoreCase("private_key")){
			PayConfig.privateKey = text;
		}else if(qName.equalsIgnoreCase("public_key")){
			PayConfig.publicKey = text;
		}else if(qName.equalsIgnoreCase("channelid")){
			PayConfig.channelId = text;
		}else if(qName.equalsIgnoreCase("appsecret")){
			PayConfig.appSecret = text;
		}else if(qName.equalsIgnoreCase("developerservicephone")){
			PayConfig.developerServicePhone = text;
		}else if(qName.equalsIgnoreCase("apptype")){
			PayConfig.appType = text;
		}else if(qName.equalsIgnoreCase("appname")){
			PayConfig.appName = text;
		}else if(qName.equalsIgnoreCase("company")){
			PayConfig.company = text;
		}else if(qName.equalsIgnoreCase("productname")){
			PayConfig.productName = text;
		}else if(qName.equalsIgnoreCase("productdesc")){
			PayConfig.productDesc = text;
		}else if(qName.equalsIgnoreCase("alipay_notify_url")){
			PayConfig.alipayNotifyUrl = text;
		}else if(qName.equalsIgnoreCase("mo_pay_url")){
			PayConfig.moPayUrl = text;
		}else if(qName.equalsIgnoreCase("mo_pay_email")){
			PayConfig.moPayEmail = text;
		}else if(qName.equalsIgnoreCase("mo_pay_appid")){
			PayConfig.moPayAppId = text;
		}else if(qName.equalsIgnoreCase("mo_pay_notify_url")){
			PayConfig.moPayNotifyUrl = text;
		}else if(qName.equalsIgnoreCase("mo_pay_privatekey")){
			PayConfig.moPayPrivateKey = text;
		}else if(qName.equalsIgnoreCase("mo_pay_country")){
			PayConfig.moPayCountry = text;
		}else if(qName.equalsIgnoreCase("mo_pay_currency")){
			PayConfig.moPayCurrency = text;
		}
		// element values may hold keys and secrets, so only the name is logged
		Log.i("tag", qName);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Without this reset, each value would carry the text of the elements before it as a
		// prefix.
		text = "";
		if(qName.equalsIgnoreCase("secret")){
			try{
				// A missing or non-numeric attribute makes Integer.valueOf throw, and the empty
				// catch keeps the old code. For example, result="0" sets 0, while result="ok"
				// leaves -1.
				setResultCode(Integer.valueOf(attributes.getValue("result")));
			}catch(Exception e){
				
			}
		}
	}
}
