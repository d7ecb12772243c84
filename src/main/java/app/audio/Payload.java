package app.audio;

/**
 * What a ChannelState's demuxing found in the stream. Nothing reads it yet.
 */
class Payload {
}
