/*
 * Plays the audio track of a media file. It decodes the track with MediaCodec and streams the
 * 16-bit PCM output into an AudioTrack, on whatever thread calls play(). play() opens the file
 * with MediaExtractor, reads the duration from the video track and selects the first audio track.
 * It then builds the decoder and the AudioTrack from that track's format and hands all three to
 * decodeAndPlay, releasing them when it returns. stop() and setLooping only set fields that the
 * decode loop reads, so stop() may be called from another thread. PlayerRunnable runs play() on
 * its own thread and reports completion through a Handler.
 */
package com.evratia.ledmanager.app.terminalEditProgram.itemviews;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;

public class AudioPlayer {
    private File file;
    private boolean looping;
    /**
     * Volatile because stop() runs on a different thread from the decode loop. The loop checks it
     * at the start of each pass, which can include two 100 ms decoder waits.
     */
    private volatile boolean stopRequested;
    /**
     * Reused by every dequeueOutputBuffer call. It holds the size, offset and flags of the output
     * buffer dequeued most recently.
     */
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private int sampleRate = 0;
    private int channelCount = 0;
    private String mimeType = "";
    private long durationUs = 0;

    public AudioPlayer(File file) {
        this.file = file;
    }

    /**
     * Returns the index of the first track whose MIME type starts with "video/", or -1 if there is
     * none. play() uses it only to read the duration.
     */
    private int findVideoTrack(MediaExtractor extractor) {
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; ++i) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same scan for the first "audio/" track. If the file has several audio tracks, only the first
     * is played.
     */
    private int findAudioTrack(MediaExtractor extractor) {
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; ++i) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("audio/")) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only raises the flag. The running loop breaks on its next pass, and play() then releases
     * everything in its finally block.
     */
    public void stop() {
        stopRequested = true;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * Blocks the calling thread until playback ends. The file must be readable and must hold a
     * video track with a duration and an audio track. Otherwise play() throws, after releasing
     * whatever it had already created.
     */
    public void play() throws IOException {
        if (!file.canRead()) {
            throw new FileNotFoundException("Unable to read " + file);
        }
        MediaExtractor extractor = null;
        MediaCodec decoder = null;
        AudioTrack audioTrack = null;
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(file.toString());
            int videoTrack = findVideoTrack(extractor);
            if (videoTrack < 0) {
                throw new RuntimeException("No video track found in " + file);
            } else {
                MediaFormat format = extractor.getTrackFormat(videoTrack);
                // The duration stored comes from the video track, not from the audio track.
                durationUs = format.getLong(MediaFormat.KEY_DURATION);
            }

            int audioTrackIndex = findAudioTrack(extractor);
            if (audioTrackIndex < 0) {
                throw new RuntimeException("No audio track found in " + file);
            } else {
                extractor.selectTrack(audioTrackIndex);
            }
            MediaFormat format = extractor.getTrackFormat(audioTrackIndex);
            mimeType = format.getString(MediaFormat.KEY_MIME);
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            decoder = MediaCodec.createDecoderByType(mimeType);
            decoder.configure(format, null, null, 0);
            decoder.start();

            // Any channel count other than 1 is set up as stereo: 1 gives CHANNEL_OUT_MONO, while
            // 2 or 6 give CHANNEL_OUT_STEREO.
            int channelConfiguration = channelCount == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
            // This is the smallest buffer AudioTrack accepts for this rate and layout. In
            // MODE_STREAM, write() blocks while the buffer is full, which paces decoding to
            // playback speed.
            int minSize = AudioTrack.getMinBufferSize(sampleRate, channelConfiguration, AudioFormat.ENCODING_PCM_16BIT);
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfiguration, AudioFormat.ENCODING_PCM_16BIT, minSize, AudioTrack.MODE_STREAM);
            audioTrack.play();
            decodeAndPlay(extractor, audioTrackIndex, decoder, audioTrack);
        } finally {
            // 清理资源
            if (decoder!=null) {
                // This block runs on success, on an exception and after stop(), so the codec,
                // extractor and track are released in all three cases.
                decoder.stop();
                decoder.release();
            }
            if (extractor != null) {
                extractor.release();
            }
            if (audioTrack != null) {
                audioTrack.stop();
                audioTrack.release();
            }
        }
    }

    /**
     * Moves samples from the extractor into the decoder and decoded PCM into audioTrack, with one
     * input step and one output step per pass. It loops until the output end-of-stream flag is
     * seen without looping, or until stop() is requested.
     */
    private void decodeAndPlay(MediaExtractor extractor, int trackIndex, MediaCodec decoder, AudioTrack audioTrack)
    {
        final int TIMEOUT_US = 100000;
        boolean outputDone = false;
        boolean inputDone = false;
        // These arrays are indexed by the indices that dequeue returns. The output array is
        // refetched when the decoder reports INFO_OUTPUT_BUFFERS_CHANGED.
        ByteBuffer[] decoderInputBuffers = decoder.getInputBuffers();
        ByteBuffer[] decoderOutputBuffers = decoder.getOutputBuffers();

        // Time the first input buffer was queued; reset to 0 once output arrives.
        long startNs = -1;

        // Number of samples queued.
        int iteration = 0;

        while (!outputDone) {
            if (stopRequested) {
                Log.d("AudioPlayer", "Stop requested");
                break;
            }
            if (!inputDone) {
                // A negative index means no input buffer came free within 100 ms, and the pass
                // moves on to the output side.
                int inputBufIndex = decoder.dequeueInputBuffer(TIMEOUT_US);
                if (inputBufIndex >= 0) {
                    if (startNs == -1) {
                        startNs = System.nanoTime();
                    }
                    ByteBuffer inputBuf = decoderInputBuffers[inputBufIndex];
                    int chunkSize = extractor.readSampleData(inputBuf, 0);
                    if (chunkSize < 0) {
                        // End of stream -- send empty frame with EOS flag set.
                        if (looping) {
                            Log.e("AudioPlayer", "chunkSize is 0, seekTo the start of the video.");
                            Log.d("AudioPlayer", "Notify to loopReset . Thread=" + Thread.currentThread().getName());
                            // With looping on, the extractor is rewound and the first sample is
                            // read into the same buffer. No end-of-stream flag is queued, so input
                            // keeps flowing.
                            extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                            chunkSize = extractor.readSampleData(inputBuf, 0);
                        } else {
                            decoder.queueInputBuffer(inputBufIndex, 0, 0, 0L,
                                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                            // The buffer is queued; only the output is left to drain.
                            continue;
                        }
                    }
                    // Only one track is selected, so a sample from any other track is just logged
                    // and still queued.
                    if (extractor.getSampleTrackIndex() != trackIndex) {
                        Log.w("AudioPlayer", "WEIRD: got sample from track " +
                                extractor.getSampleTrackIndex() + ", expected " + trackIndex);
                    }
                    long presentationTimeUs = extractor.getSampleTime();
                    decoder.queueInputBuffer(inputBufIndex, 0, chunkSize, presentationTimeUs, 0);
                    // advance() must follow the queue call so the next readSampleData gets the
                    // next sample.
                    extractor.advance();
                    iteration++;
                }
            }
            if (!outputDone) {
                int decoderStatus = decoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
                if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no output available yet
                } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    decoderOutputBuffers = decoder.getOutputBuffers();
                } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat newFormat = decoder.getOutputFormat();
                    // Only the rate is applied to the existing track. Its channel layout and
                    // buffer size stay as set up in play().
                    audioTrack.setPlaybackRate(newFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE));
                } else if (decoderStatus < 0) {
                    // Any other negative status aborts playback. The exception leaves through
                    // play() after its finally block has run.
                    throw new RuntimeException(
                            "unexpected result from decoder.dequeueOutputBuffer: " + decoderStatus);
                } else { // decoderStatus >= 0
                    if (startNs != 0) {
                        long nowNs = System.nanoTime();
                        startNs = 0;
                    }
                    ByteBuffer decoderOutputBuf = decoderOutputBuffers[decoderStatus];


                    // Copies the PCM out of the codec buffer so the buffer can be handed back
                    // before the next dequeue.
                    byte[] chunk = new byte[bufferInfo.size];
                    decoderOutputBuf.get(chunk); // Read the buffer all at once
                    decoderOutputBuf.clear(); // Reset the buffer before it is reused

                    audioTrack.write(chunk, bufferInfo.offset, bufferInfo.offset + bufferInfo.size); // AudioTrack write data

                    // Hands the buffer back to the codec without rendering; the codec can reuse it
                    // only after this call.
                    decoder.releaseOutputBuffer(decoderStatus, false);

                    // The flag is checked after the chunk has been written, so the last decoded
                    // data is still played.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        if (looping) {
                            Log.d("AudioPlayer", "Reached EOS, looping");
                            // With looping on, the extractor is rewound and input is reopened, so
                            // decoding resumes from the start.
                            extractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                            inputDone = false;
                        } else {
                            outputDone = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs an AudioPlayer on a new thread. Once play() returns or fails, it calls the callback's
     * onFinished on the thread that constructed this object.
     */
    public static class PlayerRunnable implements Runnable {
        private AudioPlayer player;
        private PlaybackEvents.PlaybackCallback callback;
        private ResultHandler handler;
        private Thread thread;
        private final Object lock = new Object();
        private boolean finished = false;
        private boolean looping;

        public PlayerRunnable(AudioPlayer player, PlaybackEvents.PlaybackCallback callback) {
            this.player = player;
            this.callback = callback;

            // The no-argument Handler binds to the current thread's Looper, so this object must be
            // built on a thread that has one.
            this.handler = new ResultHandler();
        }

        public void start() {
            // Looping is copied to the player only here, so setLooping must be called before
            // start() to take effect.
            player.setLooping(looping);
            thread = new Thread(this, "Audio Player");
            thread.start();
        }

        public void setLooping(boolean looping) {
            this.looping = looping;
        }
        public void stop() {
            player.stop();
        }

        @Override
        public void run() {
            try {
                // Exceptions from play(), including a missing track, are only printed; the
                // callback still fires below.
                player.play();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                synchronized (lock) {
                    finished = true;
                    lock.notifyAll();
                }
                // Message 0 carries the callback as obj. ResultHandler casts it back and calls
                // onFinished on its Looper's thread.
                this.handler.sendMessage(this.handler.obtainMessage(0, callback));
            }
        }

        private static class ResultHandler extends Handler {
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {
                    case 0:
                        ((PlaybackEvents.PlaybackCallback) msg.obj).onFinished();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
