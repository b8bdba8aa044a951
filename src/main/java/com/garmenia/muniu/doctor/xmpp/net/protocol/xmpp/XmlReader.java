/*
 * Splits a character stream into top-level XML pieces by counting open and close tags. next()
 * gathers tags and text until the depth returns to zero. readTag() reads a single tag and ignores
 * any '>' inside quoted attribute values. The stream header and footer are returned on their own
 * because they never balance.
 */
package com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp;

import java.io.IOException;
import java.io.Reader;

/**
 * 把连接上的字符流按标签深度切成顶层的片段: 流头 "&lt;stream:stream ...&gt;"、一个完整的节
 * (message、iq、presence、stream:error 等)或流结束 "&lt;/stream:stream&gt;"。不依赖换行，
 * 节之间的空白被丢弃，引号内的 '&gt;' 不会结束标签。
 */
public class XmlReader {

	private static final String STREAM_TAG = "stream:stream";

	private Reader mReader;

	public XmlReader(Reader reader) {
		mReader = reader;
	}

	/**
	 * 读出下一个顶层片段，流已结束(对方关闭连接)时返回 null
	 */
	public String next() throws IOException {
		StringBuilder stanza = new StringBuilder();
		int depth = 0;
		int c;
		while ((c = mReader.read()) != -1) {
			if (c != '<') {
				// Text at depth 0, such as whitespace or newlines between stanzas, is dropped.
				if (depth > 0) {
					stanza.append((char) c);
				}
				continue;
			}
			String tag = readTag();
			if (tag == null) {
				// readTag returns null when the stream ends inside a tag, and that also ends this
				// read.
				return null;
			}
			// The stream header stays open until the end of the session, so it is returned alone
			// instead of being counted; otherwise every later stanza would sit at depth 1.
			if (depth == 0 && (tag.startsWith("<" + STREAM_TAG) || tag.startsWith("</" + STREAM_TAG))) {
				return tag;
			}
			stanza.append(tag);
			if (tag.startsWith("</")) {
				depth--;
			} else if (!tag.endsWith("/>")) {
				depth++;
			}
			// A stray close tag at depth 0 takes the depth to -1 and is returned as a piece of its
			// own.
			if (depth <= 0) {
				return stanza.toString();
			}
		}
		return null;
	}

	/**
	 * 已读到 '<'，读到标签结束的 '>' 为止(引号内的除外)，返回整个标签
	 */
	private String readTag() throws IOException {
		StringBuilder tag = new StringBuilder("<");
		char quote = 0;
		int c;
		while ((c = mReader.read()) != -1) {
			tag.append((char) c);
			if (quote != 0) {
				if (c == quote) {
					quote = 0;
				}
			} else if (c == '"' || c == '\'') {
				quote = (char) c;
			} else if (c == '>') {
				return tag.toString();
			}
		}
		return null;
	}
}
