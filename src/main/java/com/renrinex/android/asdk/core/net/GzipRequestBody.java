package com.renrinex.android.asdk.core.net;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

/**
 * 定义了一个压缩的请求实体对象
 * 主要用在okhttp提供的拦截器中
 * content-type 与原请求实体相同,写出时经过 gzip 压缩 {@link GzipRequestBody#writeTo(BufferedSink)}
 */
public final class GzipRequestBody extends RequestBody {

    /**
     * Content type is passed through unchanged; only the written bytes are compressed.
     */
    public final RequestBody body;

    public GzipRequestBody(RequestBody body) {
        this.body = body;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    /**
     * use the kit of okio to handle stream:
     * the original body is written through a gzip sink
     */
    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Every byte of the wrapped body goes through this gzip sink before reaching the network
        // sink.
        BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
        body.writeTo(gzipSink);
        // Closing writes the gzip trailer; without it the server receives a truncated stream.
        gzipSink.close();
    }

    /**
     * the compressed length is not known in advance, so -1 is returned
     */
    @Override
    public long contentLength() {
        return -1;
    }
}
