/*
 * Assembles one segment from fixed-size pieces sent over up to two data channels: one channel
 * fills the piece array from the start (forward) and the other from the end (reverse). onPiece
 * takes the first valid header message and sizes pieceBuffers from it. receivePieceData then
 * stores each piece, moves forwardOffset or reverseOffset, and relays it through dispatchData to
 * any stream listeners. When no slot is empty, the pieces are joined, checked against the header
 * size and handed to the SynthesizerListener. Timer tasks and channel loss call loadSegment, which
 * may keep waiting, stop the slower channel, or fetch the missing middle bytes with an HTTP Range
 * request. destroy stops the peers, cancels the timer and any HTTP call, and aborts the listeners.
 */
package com.alravo.core.p2p

import com.alravo.core.segment.SegmentBase
import com.alravo.core.segment.loadSegment
import com.alravo.core.utils.StringUtils
import e.k.a.i_2
import okhttp3.Call
import java.nio.ByteBuffer
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.CopyOnWriteArrayList

class Synthesizer(private val coordinator: PeerCoordinator, private val config: P2pConfig, private val streamId: Long, private val streamIndex: Int, segId: String?
                  , private val rangeSupported: Boolean, listener: SynthesizerListener, extra: SynthesizerExtra?) : StreamListenerAdder, Destroyer {
    /**
     * Set only by applyExtra. It supplies the URL and headers for the HTTP range request and is
     * passed back in error callbacks.
     */
    private var segment: SegmentBase? = null
    /**
     * Set when the first channel is attached. shouldWait uses it to measure elapsed time, and
     * receivePieceData uses it to compute mean speed.
     */
    private var startTime: Long = 0
    /**
     * Zero until onPiece accepts a header. loadSegment treats zero as a failure, and isStarted
     * turns true once this is set.
     */
    private var firstPieceTime: Long = 0
    /**
     * Set by scheduleTimeout. isTooSlow and the HTTP timeout in loadSegment both use it.
     */
    private var deadline: Long = 0
    private var forwardChannel: DataChannel? = null
    /**
     * This flag and reverseSent make cancelChannels send a stop message at most once per
     * direction.
     */
    @Volatile
    private var forwardSent = false
    private var reverseChannel: DataChannel? = null
    @Volatile
    private var reverseSent = false
    private val forwardListeners = CopyOnWriteArrayList<StreamListener>()
    private val reverseListeners = CopyOnWriteArrayList<StreamListener>()
    /**
     * Pieces already dispatched in each direction, kept in the order they were sent.
     * addStreamListener replays them to late listeners, and each list is capped at pieceCount.
     */
    private val forwardBuffers = CopyOnWriteArrayList<ByteBuffer>()
    private val reverseBuffers = CopyOnWriteArrayList<ByteBuffer>()
    @Volatile
    private var outputDelivered = false
    @Volatile
    private var forwardBytes: Int = 0
    @Volatile
    private var reverseBytes: Int = 0
    /**
     * Default 2000, replaced by extra.httpLoadTime. It serves as the extra wait window in
     * loadSegment and as part of the HTTP timeout.
     */
    private var timeoutMillis: Long = 2000
    private var httpCall: Call? = null
    private var timeoutTask: TimerTask? = null
    private val timer = Timer()
    /**
     * Holds size 0 and pieceCount 0 until onPiece replaces it with the first valid header. A null
     * segId is stored as "", and segmentId maps "" back to null.
     */
    private var currentMsg = PieceMessage(streamId, segId ?: "", streamIndex, 0, 0, false)

    init {
        if (extra != null) {
            applyExtra(extra)
        }
    }

    fun applyExtra(extra: SynthesizerExtra) {
        segment = extra.segment
        timeoutMillis = extra.httpLoadTime
    }

    /**
     * Stays empty until onPiece allocates one slot per piece. The slot index is dataSn - 1.
     */
    @Volatile
    private var pieceBuffers = arrayOfNulls<ByteBuffer>(0)

    @Volatile
    private var destroyed = false

    @Volatile
    var listener: SynthesizerListener = listener
        private set

    /**
     * Set once an HTTP range load begins. It blocks a second range load and makes isStarted true.
     */
    @Volatile
    private var rangeLoading = false

    // index of the last piece received from the start / from the end of the segment
    @Volatile
    private var forwardOffset: Int = -1
    /**
     * Starts at 10000, and onPiece then sets it to pieceCount. It is lowered to each index that
     * arrives from the reverse channel.
     */
    @Volatile
    private var reverseOffset = 10000
    private var waitingRemain = false

    /**
     * Takes a snapshot of duplicates of the pieces already sent in that direction. The handler is
     * registered only while more pieces can follow, and the snapshot is then replayed. Holding the
     * same list lock that dispatchData takes keeps a new piece from being sent between the
     * snapshot and the registration.
     */
    override fun addStreamListener(reverse: Boolean, handler: StreamListener) {
        val listeners = if (reverse) reverseListeners else forwardListeners
        synchronized(listeners) {
            val sendingBufArr = (if (reverse) reverseBuffers else forwardBuffers).map { it.duplicate() }
            if (sendingBufArr.size < currentMsg.pieceCount) {
                listeners.add(handler)
            }
            handler.onInitialBufferArray(sendingBufArr)
        }
    }

    /**
     * A non-positive timeLeft schedules a task 15 ms later without the retry flag. A positive
     * timeLeft first records the deadline.
     */
    fun scheduleTimeout(timeLeft: Long) {
        val now = System.currentTimeMillis()
        if (timeLeft <= 0) {
            scheduleTimeoutTask(15, false)
        } else {
            deadline = now + timeLeft
            scheduleTimeoutTask(timeLeft, true)
        }
    }

    val segmentId: String?
        get() = if (currentMsg.segId == "") null else currentMsg.segId

    fun hasForward(): Boolean {
        return forwardOffset >= 0
    }

    /**
     * Stops the unfinished peers (both directions, since forStop is false) before marking the
     * object destroyed and detaching the channel listeners. The offsets go back to their starting
     * values.
     */
    @Synchronized
    override fun destroy() {
        i_2.f("destroy syn $streamIndex-$streamId")
        cancelChannels(false)
        destroyed = true
        timeoutTask?.cancel()
        timer.cancel()
        forwardChannel?.peerListener = null
        forwardChannel = null
        forwardOffset = -1
        reverseChannel?.peerListener = null
        reverseChannel = null
        reverseOffset = 10000
        abortListeners()
        forwardBuffers.clear()
        reverseBuffers.clear()
        httpCall?.let {
            i_2.h("abort syn httpLoader")
            it.cancel()
        }
    }

    fun hasForwardChannel(): Boolean {
        return forwardChannel != null
    }

    /**
     * Becomes true once either direction has recorded a piece. Before any header, pieceCount is 0
     * and reverseOffset is 10000, so the result is false.
     */
    fun hasPendingPieces(): Boolean {
        return hasForward() || reverseOffset < currentMsg.pieceCount
    }

    fun hasReverseChannel(): Boolean {
        return reverseChannel != null
    }

    val isStarted: Boolean
        get() {
            return firstPieceTime > 0 || rangeLoading
        }

    val isIdle: Boolean
        get() = forwardChannel == null && reverseChannel == null

    val isBothConnected: Boolean
        get() = hasForwardChannel() && hasReverseChannel()

    /**
     * Counts pieces outside the gap between the two offsets. For example, with pieceCount 10,
     * forwardOffset 2 and reverseOffset 7, the result is 10 - 4 = 6 (indices 0–2 and 7–9).
     */
    val loadedCount: Int
        get() = currentMsg.pieceCount - (reverseOffset - forwardOffset - 1)

    /**
     * Notifies every forward and reverse listener with the segment id, then empties both lists.
     */
    fun abortListeners() {
        val allListeners = ArrayList<StreamListener>()
        allListeners.addAll(forwardListeners)
        allListeners.addAll(reverseListeners)
        synchronized(allListeners) {
            for (l in allListeners) {
                l.onAbort("aborted by synthesizer", segmentId)
            }
        }
        forwardListeners.clear()
        reverseListeners.clear()
    }

    /**
     * The attach methods refuse a channel that is already attached in the other direction, so no
     * channel's speed is added twice here.
     */
    fun totalSpeed(): Int {
        var totalSpeed = 0
        for (channel in listOfNotNull(forwardChannel, reverseChannel)) {
            totalSpeed += channel.speed()
        }
        return totalSpeed
    }
    fun logParallelLoading() {
        val syn: Synthesizer = this
        val streamId = syn.currentMsg.streamId
        val segId = syn.currentMsg.segId
        val streamIndex = syn.currentMsg.index
        if (segId != "") {
            i_2.f("syn parallel loading $segId")
        } else {
            i_2.f("syn parallel loading $streamIndex-$streamId")
        }
    }

    /**
     * The remaining bytes are estimated from whole 64000-byte pieces. The check runs only when a
     * target speed is set, the current speed is below it, and the target speed times timeoutMillis
     * is less than what remains. It then estimates the bytes the current speed would bring in the
     * time needed to close the shortfall, and reports too slow when that is under one piece.
     */
    fun isTooSlow(): Boolean {
        val remainBytes = currentMsg.size - (loadedCount * 64000)
        val speed = totalSpeed()
        val targetSpeed = coordinator.targetSpeed
        if (targetSpeed > 0 && speed < targetSpeed && targetSpeed * timeoutMillis < remainBytes) {
            val targetBytes = (timeoutMillis + deadline - System.currentTimeMillis()) * targetSpeed
            val seconds = (targetBytes - remainBytes) / (targetSpeed - speed)
            val requiredBytes = speed * seconds
            if (requiredBytes < 64000) {
                return true
            }
        }
        return false
    }

    val listenerCount: Int
        get() = forwardListeners.size + reverseListeners.size

    /**
     * Aborts and removes the first listener from that peer in each direction.
     */
    override fun removeStreamListener(peerId: String) {
        removeListenerByPeer(peerId, this, forwardListeners)
        removeListenerByPeer(peerId, this, reverseListeners)
    }

    /**
     * Rejects a channel that is already the forward channel. The start time is recorded only on
     * the first attach, and the new SetupPeerListener sends that channel's events back to this
     * object.
     */
    fun attachReverseChannel(dataChannel: DataChannel) {
        if (dataChannel == forwardChannel) {
            return
        }
        reverseChannel = dataChannel

        // log Parallel Loading
        if (hasForwardChannel()) {
            logParallelLoading()
        }
        if (startTime == 0L) {
            startTime = System.currentTimeMillis()
        }
        dataChannel.peerListener = SetupPeerListener(this, dataChannel)
    }

    fun isChannelAttached(dataChannel: DataChannel): Boolean {
        return dataChannel == forwardChannel || dataChannel == reverseChannel
    }

    /**
     * Ignored after destroy and for channels that are not attached.
     */
    fun dropPeer(dataChannel: DataChannel) {
        if (destroyed) {
            return
        }
        if (isChannelAttached(dataChannel)) {
            removePeer(dataChannel)
        }
    }

    fun attachForwardChannel(dataChannel: DataChannel) {
        if (dataChannel == reverseChannel) {
            return
        }
        forwardChannel = dataChannel

        // log Parallel Loading
        if (hasReverseChannel()) {
            logParallelLoading()
        }
        if (startTime == 0L) {
            startTime = System.currentTimeMillis()
        }
        dataChannel.peerListener = SetupPeerListener(this, dataChannel)
    }

    /**
     * The forward stop is sent only if forward has not reached the last piece. The reverse stop is
     * sent only if reverse has not reached index 0, and it is skipped when forStop is true, as in
     * the HTTP range path of loadSegment.
     */
    fun cancelChannels(forStop: Boolean) {
        if (forwardOffset < currentMsg.pieceCount - 1 && !forwardSent) {
            forwardChannel?.sendStop(currentMsg.streamId, currentMsg.index, currentMsg.segId)
            forwardSent = true
        }
        if (!forStop && reverseOffset > 0 && !reverseSent) {
            reverseChannel?.sendStop(currentMsg.streamId, currentMsg.index, currentMsg.segId)
            reverseSent = true
        }
    }

    /**
     * Gives "fwd:rev" when two different peers are attached, otherwise the single peer's id, or ""
     * when idle.
     */
    fun describePeers(): String {
        if (isBothConnected && forwardChannel != reverseChannel) {
            return StringBuilder()
                    .append(forwardChannel?.peerId).append(':')
                    .append(reverseChannel?.peerId).toString()
        }
        val fwd = forwardChannel
        if (fwd != null) {
            return "${fwd.peerId}"
        }
        val rev = reverseChannel
        if (rev != null) {
            return "${rev.peerId}"
        }
        return ""
    }

    /**
     * Waiting is considered only when time is left, a channel is attached and no stream listener
     * is waiting. The first 500 ms always waits, and so do the first 1000 ms once data has started
     * with more than 3000 ms left. After that, it waits only while the combined channel speed
     * meets requiredSpeed.
     */
    fun shouldWait(timeLeft: Long): Boolean {
        var shouldWait = false
        if (timeLeft > 0 && !isIdle && listenerCount <= 0) {
            val downloadTime = System.currentTimeMillis() - startTime
            if (downloadTime < 500 || (downloadTime < 1000 && firstPieceTime > 0 && timeLeft > 3000)) {
                return true
            }
            if (firstPieceTime != 0L && timeLeft > 0) {
                val speed = totalSpeed()
                val requiredSpeed = requiredSpeed(timeLeft)
                i_2.f("syn remainLoadTime $timeLeft speed $speed required $requiredSpeed")
                shouldWait = requiredSpeed > 0 && speed >= requiredSpeed
            }
        }
        return shouldWait
    }

    fun hasPeer(peerId: String): Boolean {
        return forwardChannel?.peerId == peerId || reverseChannel?.peerId == peerId
    }

    /**
     * Returns true while some slot is still empty. It returns false for out-of-range or repeated
     * offsets and once the segment is complete, whether that completion succeeded or failed.
     */
    fun receivePieceData(reverse: Boolean, dataSn: Int, piece: ByteBuffer, isFromHttp: Boolean): Boolean {
        val index = dataSn - 1
        if (index < 0 || index >= pieceBuffers.size) {
            i_2.e("receivePieceData dataSn $dataSn bufArr.size ${pieceBuffers.size}")
            return false
        }
        // A slot that is already filled, for example by the other direction or by HTTP, is
        // overwritten without moving offsets or dispatching.
        if (pieceBuffers[index] != null) {
            i_2.h("syn bufArr already has $index")
            pieceBuffers[index] = piece
        } else {
            // Locks on this so that moving an offset and dispatching the piece happen together. A
            // piece equal to the current offset in its direction is treated as a repeat and
            // rejected.
            synchronized(this) {
                if (reverse) {
                    if (reverseOffset == index) {
                        i_2.h("syn reverseOffset is $index already")
                        return false
                    }
                    reverseOffset = index
                } else {
                    if (forwardOffset == index) {
                        i_2.h("syn forwardOffset is $index already")
                        return false
                    }
                    forwardOffset = index
                }
                pieceBuffers[index] = piece
                dispatchData(reverse, piece, dataSn)
            }
            // HTTP bytes are counted in forwardBytes and all others in reverseBytes. Both go into
            // LoadStats.
            if (isFromHttp) {
                forwardBytes += piece.remaining()
            } else {
                reverseBytes += piece.remaining()
            }
        }
        if (pieceBuffers.any { it == null }) {
            return true
        }
        // From here on every slot is filled: channel retry counts are reset and the pending
        // timeout is cancelled.
        for (channel in listOfNotNull(forwardChannel, reverseChannel)) {
            channel.retries = 0
        }
        timeoutTask?.cancel()
        // There is left data to be  dispatched to some forwardListeners after onInitialBufferArray().
        if (forwardListeners.isNotEmpty()) {
            // Forward listeners have not yet received the pieces after forwardOffset, which came
            // from reverse or HTTP. They are sent in ascending order, and the final one (dataSn ==
            // pieceCount) is flagged as last.
            for (i in (forwardOffset + 1) until pieceBuffers.size) {
                dispatchData(false, pieceBuffers[i]!!, i + 1)
            }
            forwardListeners.clear()
        }

        // There is left data to be  dispatched to some reverseListeners after onInitialBufferArray().
        if (reverseListeners.isNotEmpty()) {
            // Reverse listeners get the indices below reverseOffset, sent downwards so that dataSn
            // 1 arrives last and is flagged as last.
            for (i in reverseOffset - 1 downTo 0) {
                dispatchData(true, pieceBuffers[i]!!, i + 1)
            }
            reverseListeners.clear()
        }
        val deltaTime = System.currentTimeMillis() - startTime
        // Mean speed is the full size divided by the milliseconds since startTime. For example,
        // 640000 bytes over 2000 ms gives 320.
        val meanSpeed = if (deltaTime > 0) currentMsg.size / deltaTime else 0
        val byteLength = (0 until currentMsg.pieceCount).sumBy {
            if (pieceBuffers[it] == null) {
                i_2.e("" + streamIndex + "-" + streamId + " bufArr index " + it + " is null")
                listener.onSynthesizerError(currentMsg, segment)
                return false
            }
            pieceBuffers[it]!!.remaining()
        }
        // Joins the pieces in index order into one array, which is then compared with the size
        // from the header.
        val arr = ByteBuffer.allocate(byteLength)
        for (i in 0 until currentMsg.pieceCount) {
            val bf = pieceBuffers[i]!!
            arr.put(bf.array(), 0, bf.remaining())
        }
        arr.flip()
        val bufArr = arr.array()
        if (bufArr.size == currentMsg.size) {
            // outputDelivered makes sure the output callback fires only once per synthesizer.
            if (outputDelivered) {
                return false
            }
            val segment = SegmentBase(streamId, currentMsg.segId, streamIndex, this.segment?.urlString ?: "")
            segment.setBuffer(bufArr)
            this.outputDelivered = true
            listener.onSynthesizerOutput(segment, LoadStats(meanSpeed.toInt(), reverseBytes, forwardBytes))
        } else {
            // On a size mismatch the error is reported and both channels are disconnected.
            i_2.e("" + streamIndex + "-" + streamId + " expectedSize " + currentMsg.size + " not equal to byteLength " + bufArr.size + " forwardOffset " + forwardOffset + " reverseOffset " + reverseOffset)
            listener.onSynthesizerError(currentMsg, segment)
            sendStopToPeers()
        }
        return false
    }

    fun sendStopToPeers() {
        for (channel in listOfNotNull(forwardChannel, reverseChannel)) {
            channel.disconnect(false)
        }
    }

    /**
     * Ignores messages after destroy or from channels that are not attached.
     */
    fun onPiece(dataChannel: DataChannel, message: PieceMessage) {
        if (destroyed) {
            return
        }
        if (!isChannelAttached(dataChannel)) {
            return
        }
        // The header must agree with itself: pieceCount must equal ceil(size / 64000). For
        // example, size 130000 gives 129999 / 64000 + 1 = 3. Its segment id must also match any id
        // already known. A channel that fails these checks gets a stop message and is removed.
        if (message.size <= 0 //
                || message.pieceCount <= 0//
                || message.pieceCount != (message.size - 1) / 64000 + 1//
                || currentMsg.segId != "" && currentMsg.segId != message.segId//
                || segment != null && segment?.segId != message.segId) {
            val selfSegId = if (currentMsg.segId != "") currentMsg.segId else segment?.segId
            i_2.e("onPiece segId " + message.segId + " not match " + selfSegId + " dataSize " + message.size + " attachments " + message.pieceCount)
            dataChannel.sendStop(message.streamId, message.index, message.segId)
            removePeer(dataChannel)
        } else if (currentMsg.size <= 0 || message.size == currentMsg.size) {
            // Only the first valid header sets up the state. Later headers with the same size are
            // accepted without changes.
            if (pieceBuffers.isEmpty()) {
                currentMsg = message
                // The reverse direction counts down from one past the last index.
                reverseOffset = message.pieceCount
                pieceBuffers = arrayOfNulls(message.pieceCount)
                firstPieceTime = System.currentTimeMillis()
            }
        } else {
            i_2.e("onPiece " + message.index + "-" + message.streamId + " size not match")
            dataChannel.sendStop(message.streamId, message.index, message.segId)
            removePeer(dataChannel)
        }
    }

    /**
     * With retry, the pieces this channel supplied are cleared and its offset is reset. For
     * example, with pieceCount 10 and reverseOffset 7, slots 7–9 are cleared and reverseOffset
     * goes back to 10. Once no channel is left, loadSegment moves on to the HTTP or abort path.
     */
    fun removePeer(dataChannel: DataChannel, retry: Boolean = false) {
        dataChannel.peerListener = null
        if (dataChannel == reverseChannel) {
            reverseChannel = null
            if (retry) {
                for (i in reverseOffset until currentMsg.pieceCount) {
                    pieceBuffers[i] = null
                }
                reverseOffset = if (currentMsg.pieceCount <= 0) 10000 else currentMsg.pieceCount
            }
        } else {
            forwardChannel = null
            if (retry) {
                if (forwardOffset >= 0) {
                    for (i in 0..forwardOffset) {
                        pieceBuffers[i] = null
                    }
                }
                forwardOffset = -1
            }
        }
        if (isIdle) {
            loadSegment(false)
        }
    }

    /**
     * The remaining bytes are the header size minus what the channels report as loaded, divided by
     * timeLeft. shouldWait calls this only with a positive timeLeft.
     */
    fun requiredSpeed(timeLeft: Long): Long {
        var bytes: Long = 0
        for (channel in listOfNotNull(forwardChannel, reverseChannel)) {
            bytes += channel.loadedBytes
        }
        return (currentMsg.size - bytes) / timeLeft
    }

    /**
     * Non-positive delays are ignored. If Timer.schedule throws, for instance because destroy has
     * already cancelled the timer, loadSegment runs at once instead.
     */
    fun scheduleTimeoutTask(delay: Long, doTimeoutRetry: Boolean) {
        if (delay <= 0) {
            return
        }
        val timeoutTask = TimeoutTask(this, doTimeoutRetry)
        this.timeoutTask = timeoutTask
        try {
            timer.schedule(timeoutTask, delay)
        } catch (e: Exception) {
            i_2.e(StringUtils.stackTraceOf(e))
            loadSegment(doTimeoutRetry)
            return
        }
    }

    /**
     * Steps in order: fail if no header arrived; on timeout, possibly wait timeoutMillis + 200
     * more; stop the slowest channel; then either fetch the gap with an HTTP range request or
     * abort.
     */
    fun loadSegment(timeout: Boolean = false, abortSlowLoader: Boolean = true) {
        if (destroyed) {
            return
        }
        val streamId = currentMsg.streamId
        val streamIndex = currentMsg.index
        val size = currentMsg.size
        val pieceCount = currentMsg.pieceCount
        if (size == 0 || firstPieceTime == 0L) {
            i_2.h("syn load timeout $streamIndex-$streamId url ${segment?.urlString}")
            listener.onSynthesizerError(currentMsg, segment)
            return
        }
        if (timeout && firstPieceTime > 0) {
            i_2.h("syn " + loadedCount + " of " + pieceCount + " packets loaded")
            if (shouldWait(timeoutMillis)) {
                waitingRemain = true
                i_2.f("syn wait for remain " + (timeoutMillis + 200))
                scheduleTimeoutTask(timeoutMillis + 200, false)
                return
            }
        }
        // A count above pieceCount means the offsets have crossed, which is reported as an error.
        if (loadedCount > pieceCount) {
            listener.onSynthesizerError(currentMsg, segment)
            return
        }
        if (abortSlowLoader) {
            // Channels are sorted by ascending speed, and the loop breaks after one, so only the
            // slowest channel is stopped.
            for (channel in listOfNotNull(forwardChannel, reverseChannel).sortedBy { it.speed() }) {
                i_2.h("timeout while downloading from " + channel.peerId + ", " + (channel.pieceMsg.pieceCount - channel.loadedPieces) + " of " + channel.pieceMsg.pieceCount + " packets loaded pieceMsg " + channel.pieceMsg.streamId)
                channel.stopLoading(false)
                break
            }
        }
        // The HTTP range path needs range support, a URL and at least one received piece. It stops
        // the forward peer but leaves the reverse one running.
        if (rangeSupported && segment?.urlString != null && hasPendingPieces()) {
            cancelChannels(true)
            synchronized(this) {
                if (rangeLoading) {
                    return
                }
                rangeLoading = true
                var rangeStart = 0
                var rangeEnd = 0
                val headers = segment?.headers
                // An existing Range header "bytes=a-b" is parsed after its 6-character prefix. A
                // missing start becomes 0, and a missing end leaves rangeEnd at 0.
                headers?.get("Range")?.substring(6)?.split("-".toRegex())
                        ?.let {
                            rangeStart = if (it[0] != "") {
                                it[0].toInt()
                            } else {
                                0
                            }
                            if (it.size == 2 && it[1] != "") {
                                rangeEnd = it[1].toInt()
                            }
                        }
                val bigForwardOffset = forwardOffset
                val bigReverseOffset = reverseOffset
                var rangeLimitOfSegment = if (rangeEnd > 0) rangeEnd else size - 1
                // pieces are 64000 bytes long, the last one may be shorter
                val bigPieceCount = size / 64000
                val lastPieceSize = size % 64000
                val bigPieceCount2 = if (lastPieceSize > 0) bigPieceCount + 1 else bigPieceCount
                // The request starts right after the forward data. For example, rangeStart 0 with
                // forwardOffset 1 gives 128000.
                val rangeStartOfFwdData = if (bigForwardOffset >= 0) rangeStart + 64000 * (bigForwardOffset + 1) else rangeStart
                val rangeEndOfFwdData = rangeStartOfFwdData - 1
                var range = "bytes=$rangeStartOfFwdData-"
                if (bigReverseOffset in 0 until bigPieceCount2) {
                    // Removes the bytes already held by reverse from the end. For example, size
                    // 300000 gives 5 pieces with a last piece of 44000. With reverseOffset 3, the
                    // reverse data is 64000 + 44000 = 108000, so the limit becomes 299999 - 108000
                    // = 191999 and the request is "bytes=128000-191999".
                    val rangeOfRevData = ((bigPieceCount2 - bigReverseOffset - 1) * 64000) + (if (lastPieceSize > 0) lastPieceSize else 64000)
                    rangeLimitOfSegment -= rangeOfRevData
                    range += rangeLimitOfSegment
                } else if (rangeEnd != 0) {
                    range += rangeLimitOfSegment
                }
                val (lowerRange, upperRange) = Pair(
                        (rangeEndOfFwdData + 1),
                        rangeLimitOfSegment
                )
                val rangeSize = upperRange - lowerRange + 1
                // When the gap is empty or inverted, there is nothing to fetch and an error is
                // reported.
                if (rangeSize <= 0) {
                    listener.onSynthesizerError(currentMsg, segment)
                    return
                }
                // "bytes=0-" means the whole body, so in that case the existing headers are left
                // as they are.
                if (range != "bytes=0-") {
                    // add range to headers or replace range if a range exists in headers
                    (headers as MutableMap<String, String>)["Range"] = range
                }
                val httpBeginTime = System.currentTimeMillis()
                // The HTTP timeout is the time left until the deadline plus timeoutMillis, kept
                // between 2000 and 6000 ms.
                val httpTimeout = (deadline + timeoutMillis - httpBeginTime).coerceIn(2000L, 6000L)
                i_2.f("listeners ${listenerCount} continue download $streamIndex-$streamId from " + segment?.urlString + " range: " + range + " timeout " + httpTimeout)
                val segmentForRangeLoader = SegmentBase(streamId, currentMsg.segId, streamIndex, segment?.urlString!!)
                // The call is kept so that destroy can cancel it. The callback receives the
                // forward offset and the expected byte count of the gap.
                httpCall = segmentForRangeLoader.loadSegment(
                        headers, SynthesizerHttpCallback(this, segmentForRangeLoader, streamId, range, bigForwardOffset,
                        rangeSize, httpBeginTime),
                        config.okHttpClient,
                        false,
                        httpTimeout
                )
            }
        } else {
            // Without the range path, listeners are aborted. Abort is reported when some piece
            // arrived, and an error otherwise.
            i_2.h("syn rangeSupported $rangeSupported url ${segment?.urlString}")
            abortListeners()
            if (hasPendingPieces()) {
                listener.onSynthesizerAbort(currentMsg)
            } else {
                listener.onSynthesizerError(currentMsg, segment)
            }
        }
    }

    fun dispatchData(toReverse: Boolean, data: ByteBuffer, dataSn: Int) {
        // The last piece is index 1 when sending in reverse and pieceCount when sending forward.
        val isLast = toReverse && dataSn == 1 || !toReverse && dataSn == currentMsg.pieceCount
        val listeners = if (toReverse) reverseListeners else forwardListeners
        synchronized(listeners) {
            if (toReverse) {
                if (reverseBuffers.size < currentMsg.pieceCount) reverseBuffers.add(data)
            } else {
                if (forwardBuffers.size < currentMsg.pieceCount) forwardBuffers.add(data)
            }
            if (isLast) {
                if (toReverse) {
                    // When one direction finishes, the other direction's replay list is filled
                    // with this direction's pieces in reversed order. Entries it already holds are
                    // skipped, so late listeners on the other side still see the whole segment.
                    forwardBuffers.addAll(reverseBuffers.reversed().drop(forwardBuffers.size))
                } else {
                    reverseBuffers.addAll(forwardBuffers.reversed().drop(reverseBuffers.size))
                }
            }
            for (l in listeners) {
                val data1 = data.duplicate()
                l.onData(data1, isLast)
            }
        }
        if (isLast) {
            // After the last piece, no listener in this direction expects more data, so the list
            // is cleared.
            listeners.clear()
        }
    }

    companion object {
        /**
         * Only the first listener whose peerId matches is aborted and removed.
         */
        fun removeListenerByPeer(peerId: String, synthesizer: Synthesizer, list: MutableList<StreamListener>) {
            val listener = list.firstOrNull { it.peerId == peerId }
            if (listener != null) {
                listener.onAbort("aborted by cancel", synthesizer.segmentId)
                synchronized(list) {
                    for (l in list) {
                        if (l == listener) {
                            i_2.f("removeStreamListener $peerId")
                            list.remove(l)
                            break
                        }
                    }
                }
            }
        }
    }


}
