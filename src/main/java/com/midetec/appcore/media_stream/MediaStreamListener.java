/*
 * Callback the image loader invokes on the main thread when a load ends, whether it succeeded or
 * failed.
 */
package com.midetec.appcore.media_stream;

interface MediaStreamListener {

    void onFinishMediaStream(MediaStream mediaStream);
}
