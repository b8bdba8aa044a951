/*
 * Base for IQ parsers that route parse events by IQ type. startParse wraps the stream in a
 * BaseIqXmlParser, and that parser's start builds an IQParseEventHandler, registers it as the XML
 * callback and runs the parse, so the subclass's IQXmlParseEventCallback methods receive the tags.
 * Subclasses override parseIQPackage to store the listener and call startParse. While those
 * callbacks run, they read text and attributes through readText, getAttributes and getAttValue,
 * all of which go through the mParser that startParse created.
 */
package com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.parser.iq;

import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.XmppListener;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.IQ;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.IQType;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.parser.BaseParser;
import com.garmenia.muniu.doctor.xmpp.utils.log.Mylog;
import com.garmenia.muniu.doctor.xmpp.utils.xml.BaseXmlParser;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public abstract class BaseIQParser extends BaseParser implements IQPackageCallback{

    final protected String ERROR_CODE_TAG = "error";
    protected IQType mIqType = IQType.RESULT;
    protected XmppListener mListener;
    protected BaseIqXmlParser mParser;

    protected class BaseIqXmlParser extends BaseXmlParser{
        protected IQType mType ;
        private IQParseEventHandler.IQXmlParseEventCallback mCallback;
        /**
         * The IQ type fixed here decides which type-specific callback method each start tag
         * reaches.
         */
        protected BaseIqXmlParser(String stream,IQType iqType,IQParseEventHandler.IQXmlParseEventCallback callback) throws XmlPullParserException{
            mType= iqType;
            mCallback = callback;
            createParser(stream);
        }

        /**
         * Takes effect only for later start() calls, because start hands the current callback to a
         * newly built handler.
         */
        protected void setCallback(IQParseEventHandler.IQXmlParseEventCallback callback){
            mCallback = callback;
        }

        protected void start() throws XmlPullParserException, IOException {
            IQParseEventHandler handler = new IQParseEventHandler(this,mType,mCallback);
            setXmlParseCallback(handler);
            handler.startParse();
        }
    }


    /**
     * Any failure, including a null iq, is printed and logged rather than thrown, so the caller
     * gets neither an exception nor any callback.
     */
    protected void startParse(IQ iq,String stream , IQParseEventHandler.IQXmlParseEventCallback callback) {
        try {
            mParser = new BaseIqXmlParser(stream,iq.getType(),callback);
            mParser.start();
        } catch (Exception e) {
            e.printStackTrace();
            Mylog.e(e.toString());
        }

    }

    /**
     * Returns null when reading fails, or when startParse has not yet set mParser.
     */
    protected String readText(){
        try {
            return mParser.readText();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike readText, read failures propagate to the caller here.
     */
    protected ArrayList<String> getAttributes(String name) throws XmlPullParserException, IOException{
        return mParser.getAttributes(name);
    }

    protected String getAttValue(String name) {
        return mParser.getAttValue(name);
    }

    public abstract void onCallback();

    @Override
    public void parseIQPackage(IQ iq, String stream, XmppListener listener) throws Exception {
    }
}
