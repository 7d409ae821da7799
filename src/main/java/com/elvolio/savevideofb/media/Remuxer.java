/*
 * Copies the chosen audio and video tracks of a media file into a new MPEG-4 file without
 * re-encoding, optionally trimmed to a millisecond range. remux opens a MediaExtractor to read
 * samples, a MediaMuxer to write them and a MediaMetadataRetriever for the rotation tag. It then
 * moves samples one by one through a single heap buffer until the input ends or a sample passes
 * the clip end.
 */
package com.elvolio.savevideofb.media;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class Remuxer
{
    @SuppressLint("NewApi")
    public void remux(final String filenameIn, final String filenameOut, int clipStart, int clipEnd, final boolean audio, final boolean video)
            throws IOException
    {
        final MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // released however the remux ends
        try
        {
            extractor.setDataSource(filenameIn);
            int numTracks = extractor.getTrackCount();
            muxer = new MediaMuxer(filenameOut, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Maps extractor track numbers to the muxer's own track numbers, which differ once
            // tracks are skipped.
            Map<Integer, Integer> indexMap = new HashMap<>(numTracks);
            // Ends as the largest KEY_MAX_INPUT_SIZE of the selected tracks, so any sample fits in
            // the buffer; tracks reporting 8192 and 200000 give 200000.
            int maxSize = -1;
            for (int i = 0; i < numTracks; i++)
            {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                boolean selectCurrentTrack = false;
                if (mime.startsWith("audio/") && audio)
                {
                    selectCurrentTrack = true;
                }
                else if (mime.startsWith("video/") && video)
                {
                    selectCurrentTrack = true;
                }
                if (selectCurrentTrack)
                {
                    extractor.selectTrack(i);
                    // Tracks must be added before muxer.start() below.
                    int dstIndex = muxer.addTrack(format);
                    indexMap.put(i, dstIndex);
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE))
                    {
                        int newSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                        maxSize = newSize > maxSize ? newSize : maxSize;
                    }
                }
            }
            // No selected track reports a maximum sample size
            if (maxSize < 0)
            {
                // 1024 * 1024 = 1048576 bytes.
                maxSize = 1024 * 1024;
            }
            // Update orientation
            retriever.setDataSource(filenameIn);
            String rotation = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (rotation != null)
            {
                int val = Integer.parseInt(rotation);
                if (val >= 0)
                {
                    // Must be set before muxer.start(); it tags the output rather than rotating
                    // frames.
                    muxer.setOrientationHint(val);
                }
            }
            boolean sawEOS = false;
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // Clip bounds are given in milliseconds
            if (clipStart > 0)
            {
                // Lands on a nearby sync sample, not exactly at clipStart; 1500 ms seeks to
                // 1500000 µs.
                extractor.seekTo(clipStart * 1000L, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            }
            muxer.start();
            ByteBuffer dstBuffer = ByteBuffer.allocate(maxSize);
            while (!sawEOS)
            {
                bufferInfo.offset = 0;
                bufferInfo.size = extractor.readSampleData(dstBuffer, 0);
                if (bufferInfo.size < 0)
                {
                    sawEOS = true;
                    bufferInfo.size = 0;
                }
                else
                {
                    bufferInfo.presentationTimeUs = extractor.getSampleTime();
                    // The first sample from any track stamped past the end stops all copying; with
                    // clipEnd 3000, a sample at 3000001 µs ends the loop, and a clipEnd of 0 or
                    // less copies to the end.
                    if (clipEnd > 0 && bufferInfo.presentationTimeUs > clipEnd * 1000L)
                    {
                        sawEOS = true;
                    }
                    else
                    {
                        bufferInfo.flags = extractor.getSampleFlags();
                        int trackIndex = extractor.getSampleTrackIndex();
                        // Samples from the selected tracks arrive interleaved, and each one is
                        // routed through indexMap.
                        muxer.writeSampleData(indexMap.get(trackIndex), dstBuffer,
                                bufferInfo);
                        extractor.advance();
                    }
                }
            }
            // Finalizes the file; it is skipped if anything above throws, though the finally block
            // still releases everything.
            muxer.stop();
        }
        finally
        {
            retriever.release();
            if (muxer != null)
            {
                muxer.release();
            }
            extractor.release();
        }
    }
}
