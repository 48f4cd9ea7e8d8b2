/* Replacement for xUtils 2's ResponseStream (not served by any registry): the body of a response
   that HttpUtils.sendSync read, decoded in the request's charset. */
package com.lidroid.xutils.http;

import java.io.IOException;

public class ResponseStream {
    private final byte[] body;
    private final String charset;

    public ResponseStream(byte[] body, String charset) {
        this.body = body;
        this.charset = charset;
    }

    public String readString() throws IOException {
        return new String(body, charset);
    }
}
