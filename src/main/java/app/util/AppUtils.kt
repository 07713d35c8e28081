/*
 * Collects stateless top-level extension helpers into one JVM class named AppUtils, so Java
 * callers reach them as static methods. Most are inline string and StringBuilder concatenation
 * helpers. Others log Retrofit responses, build Firebase dynamic links, read values through
 * CAVLCReader, fill BaseResponse objects or do small arithmetic. Helpers that take a StringBuilder
 * append into the caller's builder, so the caller owns it and sees its contents grow across calls.
 */
@file:JvmName("AppUtils")
package app.util

import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.util.Log
import android.widget.EditText
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.internal.measurement.zzbl
import com.google.android.gms.internal.measurement.zzh
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.play.core.internal.ag
import com.google.android.play.core.tasks.i
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.encoders.FieldDescriptor
import com.google.firebase.encoders.proto.AtProtobuf
import com.google.gson.JsonObject
import com.googlecode.mp4parser.h264.read.CAVLCReader
import im.skillbee.candidateapp.models.BaseResponse
import im.skillbee.candidateapp.models.FeedModels.FeedModel
import im.skillbee.candidateapp.models.UserDetailModel
import im.skillbee.candidateapp.ui.NotificationSplash
import im.skillbee.candidateapp.ui.SpalshScreen
import retrofit2.Call
import retrofit2.Response
import java.io.File
import java.io.IOException
import kotlin.UByte
import kotlin.UByteArray
import kotlin.UInt
import kotlin.UIntArray
import kotlin.ULong
import kotlin.ULongArray
import kotlin.UShort
import kotlin.UShortArray
import kotlin.collections.ArrayDeque
import kotlin.math.cos
import kotlin.math.sin

/**
 * The `!!` throws NullPointerException when the activity was started without a data Uri; the
 * returned path may still be null.
 */
fun NotificationSplash.getNotificationPath(): String? = intent.data!!.path

/**
 * Int arithmetic wraps on overflow; for example, a hashCode of 10, other 5 and multiplier 31 give
 * (10 + 5) * 31 = 465.
 */
inline fun String.combinedHash(other: Int, multiplier: Int): Int = (hashCode() + other) * multiplier

fun SpalshScreen.getScreenPath(): String? = intent.data!!.path

/**
 * An absent field makes `this[field]` null, so reading asString throws; a null expected value
 * compares as false.
 */
inline fun JsonObject.jsonFieldEqualsIgnoreCase(field: String, expected: String?): Boolean =
    this[field].asString.equals(expected, ignoreCase = true)

/**
 * A null receiver is rendered as the text "null", so null with 3 gives "null3"; the same holds for
 * the other nullable concat helpers.
 */
inline fun String?.concatWithInt(value: Int): String = this + value

inline fun UserDetailModel.isUserPremium(): Boolean = userPremium.isUserPremium

inline fun String?.concatWithIntAndString(middle: Int, suffix: String?): String = this + middle + suffix

/**
 * Adds a second `!!` on the path itself, so a Uri without a path also throws here.
 */
inline fun NotificationSplash.notificationPathContains(substring: String): Boolean =
    getNotificationPath()!!.contains(substring)

inline fun String?.concatMixedFour(a: Int, b: String?, c: Int): String = this + a + b + c

inline fun SpalshScreen.screenPathContains(substring: String): Boolean =
    getScreenPath()!!.contains(substring)

inline fun String?.concatMixedFive(midA: Int, midB: String?, midC: Int, suffix: String?): String =
    this + midA + midB + midC + suffix

/**
 * The reader receives the receiver, key and suffix joined into one string, e.g. "flag", 2 and "_x"
 * give "flag2_x"; IOException from the read propagates.
 */
@Throws(IOException::class)
inline fun String.readFlagWithKey(key: Int, suffix: String?, reader: CAVLCReader): Boolean =
    reader.readBool("$this$key$suffix")

inline fun String?.concatWithLong(value: Long): String = this + value

/**
 * Appends the status code, separator and request headers to the caller's builder, logs the whole
 * builder at error level, then returns isSuccessful, which is true for 2xx codes.
 */
inline fun Response<*>.logResponseAndCheckSuccess(
    builder: StringBuilder,
    separator: String?,
    call: Call<*>,
    tag: String?
): Boolean {
    builder.append(code())
    builder.append(separator)
    builder.append(call.request().headers().toString())
    Log.e(tag, builder.toString())
    return isSuccessful
}

inline fun String?.concatFragment(frag: Fragment?, suffix: String?): String = this + frag + suffix

/**
 * Builds its string argument the same way as readFlagWithKey before the Exp-Golomb read.
 */
@Throws(IOException::class)
inline fun String.readUnsignedExpGolombWithKey(key: Int, suffix: String?, reader: CAVLCReader): Int =
    reader.readUE(this + key + suffix)

/**
 * Multiplies before the truncating division, e.g. 7 * 3 / 2 + 1 = 21 / 2 + 1 = 11; a zero
 * denominator throws ArithmeticException.
 */
inline fun Int.scaleAndOffset(numerator: Int, denominator: Int, offset: Int): Int =
    this * numerator / denominator + offset

inline fun String?.concatFile(file: File?): String = this + file

inline fun String?.concatFileWithSuffix(file: File?, suffix: String?): String = this + file + suffix

inline fun String?.concatStrings(other: String?): String = this + other

inline fun String?.concatThreeStrings(second: String?, third: String?): String = this + second + third

/**
 * Returns a snapshot string while the builder keeps the appended text, so later appends build on
 * it; the same holds for the sibling append helpers.
 */
inline fun StringBuilder.appendIntAndChar(value: Int, suffix: Char): String {
    append(value)
    append(suffix)
    return toString()
}

inline fun StringBuilder.appendIntAndString(value: Int, separator: String?): String {
    append(value)
    append(separator)
    return toString()
}

inline fun StringBuilder.appendLongAndChar(value: Long, suffix: Char): String {
    append(value)
    append(suffix)
    return toString()
}

inline fun StringBuilder.appendLongAndString(value: Long, separator: String?): String {
    append(value)
    append(separator)
    return toString()
}

inline fun StringBuilder.appendAnyAndString(value: Any?, separator: String?): String {
    append(value)
    append(separator)
    return toString()
}

inline fun StringBuilder.appendTwoStrings(a: String?, b: String?): String {
    append(a)
    append(b)
    return toString()
}

inline fun EditText.getTextLength(): Int = text.toString().length

inline fun StringBuilder.appendThreeStrings(a: String?, b: String?, c: String?): String {
    append(a)
    append(b)
    append(c)
    return toString()
}

inline fun StringBuilder.appendFourStrings(a: String?, b: String?, c: String?, d: String?): String {
    append(a)
    append(b)
    append(c)
    append(d)
    return toString()
}

/**
 * The Int receiver is only the builder's initial capacity, not content: 16 with "a", "b", "c", "d"
 * yields "abcd".
 */
inline fun Int.buildFourStrings(a: String?, b: String?, c: String?, d: String?): StringBuilder =
    StringBuilder(this).append(a).append(b).append(c).append(d)

/**
 * StringBuilder.append turns a null receiver into the text "null".
 */
inline fun String?.newBuilderWith(): StringBuilder = StringBuilder().append(this)

inline fun String?.buildStringIntString(value: Int, suffix: String?): StringBuilder =
    StringBuilder().append(this).append(value).append(suffix)

inline fun String?.buildMixedFive(
    midA: Int,
    midB: String?,
    midC: Int,
    suffix: String?
): StringBuilder = StringBuilder()
    .append(this)
    .append(midA)
    .append(midB)
    .append(midC)
    .append(suffix)

/**
 * The angle is in radians: 0.0 with radius 2.0 and offset 5.0 gives 5.0 - 1.0 * 2.0 = 3.0.
 */
inline fun Double.cosineOffset(radius: Double, offset: Double): Double =
    offset - cos(this) * radius

inline fun String?.buildTwoStrings(second: String?): StringBuilder = StringBuilder().append(this).append(second)

/**
 * With the receiver at PI / 2, multiplier 2.0 and offset 1.0, sin is 1.0 and the result is 3.0.
 */
inline fun Double.sineScaleOffset(multiplier: Double, offset: Double): Double =
    offset + multiplier * sin(this)

inline fun String?.buildThreeStrings(b: String?, c: String?): StringBuilder =
    StringBuilder().append(this).append(b).append(c)

/**
 * toUInt reinterprets a negative delta, so -1 becomes 4294967295, and the sum wraps modulo 2^32:
 * 5u with -1 gives 4u.
 */
inline fun UInt.addUnsignedInt(delta: Int): UInt = this + delta.toUInt()

// Reads the deque's internal head and wrap-around helper, which are not public API.
@Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
fun ArrayDeque<*>.wrapIndexInDeque(index: Int, deque: ArrayDeque<*>): Int =
    deque.positiveMod(head + index)

/**
 * Logs code and separator through the caller's builder, which keeps that text, and hands back a
 * new empty builder for the next message.
 */
inline fun Response<*>.logResponseCodeAndReset(builder: StringBuilder, separator: String?, tag: String?): StringBuilder {
    builder.append(code())
    builder.append(separator)
    Log.e(tag, builder.toString())
    return StringBuilder()
}

/**
 * The receiver becomes the Bundle key and value is stored under it as a String.
 */
inline fun String?.makeStringBundle(value: String?): Bundle = Bundle().apply { putString(this@makeStringBundle, value) }

/**
 * The result is only the receiver's length; the other arguments do not affect it.
 */
inline fun CharSequence.checkedLength(paramName: String, function: (Char) -> Any?, functionParamName: String): Int =
    length

/**
 * Reads a strong binder from the parcel's current position and then recycles the parcel, so the
 * caller must not use the parcel after this call.
 */
inline fun Parcel.readWrapperFromParcel(): IObjectWrapper {
    val asInterface = IObjectWrapper.Stub.asInterface(readStrongBinder())
    recycle()
    return asInterface
}

/**
 * Stores the given list under the receiver key, replacing any earlier entry, then returns a new
 * list of the given capacity already holding item.
 */
inline fun Int.putAndCreateList(
    map: HashMap<Any?, Any?>,
    list: ArrayList<Any?>,
    capacity: Int,
    item: String?,
): ArrayList<Any?> {
    map[this]=list
    val newList=ArrayList<Any?>(capacity)
    newList.add(item)
    return newList
}

/**
 * The receiver is passed to AndroidParameters.Builder and shouldShort is forwarded unchanged; the
 * returned Task completes asynchronously with the short link.
 */
inline fun String.buildShortLink(dynamicBuilder: DynamicLink.Builder, shouldShort: Int): Task<*> {
    val parameters = DynamicLink.AndroidParameters.Builder(this).build()
    return dynamicBuilder
        .setAndroidParameters(parameters)
        .buildShortDynamicLink(shouldShort)
}

/**
 * Adds item to the receiver, but stores the separate list argument under key, then returns a fresh
 * empty list of the given capacity.
 */
inline fun ArrayList<Any?>.addAndPutNewList(
    item: String?,
    key: Int,
    map: HashMap<Any?, Any?>,
    list: ArrayList<Any?>,
    capacity: Int,
): ArrayList<Any?> {
    this.add(item)
    map[key]=list
    return ArrayList(capacity)
}

inline fun ag.startTaskWithArgs(str: String?, args: Array<Any?>): i<Any?> {
    d(str, args)
    return i()
}

/**
 * The returned list is the same instance stored in the map, so adding to it changes the map entry;
 * an existing value for obj is replaced.
 */
inline fun LinkedHashMap<Any?, Any?>.putNewList(obj: Any?): ArrayList<Any?> {
    val list:ArrayList<Any?> = ArrayList()
    this[obj]=list
    return list
}

/**
 * Earlier builder content forms the start of the link, followed by userId and param; the whole
 * builder text is parsed as the link Uri.
 */
inline fun UserDetailModel.buildUserLink(
    shareLinkBuilder: StringBuilder,
    param: String?,
    dynamicBuilder: DynamicLink.Builder,
    shareLinkDomain: String
): DynamicLink.Builder {
    shareLinkBuilder.append(userId)
    shareLinkBuilder.append(param)
    return dynamicBuilder
        .setLink(Uri.parse(shareLinkBuilder.toString()))
        .setDomainUriPrefix(shareLinkDomain)
}

/**
 * Same behaviour as putNewList, widened to any MutableMap.
 */
inline fun MutableMap<Any?, Any?>.putNewListInMap(obj: Any?): ArrayList<Any?> {
    val list:ArrayList<Any?> = ArrayList()
    this[obj]=list
    return list
}

/**
 * The receiver is the protobuf field number, so 3 yields a descriptor whose protobuf property has
 * tag 3.
 */
inline fun Int.withProtoTag(builder: FieldDescriptor.Builder): FieldDescriptor {
    return builder.withProperty(AtProtobuf.builder().tag(this).build()).build()
}

inline fun Iterable<Any?>.iterableIterator(paramName: String, function: (Any?) -> Any?, functionParamName: String): Iterator<Any?> {
    return iterator()
}

/**
 * The receiver becomes errorMessage and errorString becomes prettyMessage; other fields keep
 * BaseResponse defaults.
 */
inline fun String?.errorResponse(errorString: String?): BaseResponse<Any> {
    val baseResponse:BaseResponse<Any> = BaseResponse()
    baseResponse.errorMessage = this
    baseResponse.prettyMessage = errorString
    return baseResponse
}

inline fun Sequence<Any?>.sequenceIterator(paramName: String, function: (Any?) -> Any?, functionParamName: String): Iterator<Any?> {
    return iterator()
}

/**
 * A throwable without a message logs the text "null"; the returned response copies nothing from
 * the throwable.
 */
inline fun Throwable.logErrorResponse(string: String?): BaseResponse<Any> {
    Log.e(string, message.toString())
    return BaseResponse()
}

/**
 * For example, 5f with offset 1f, scale 2f and base 3f gives (5 - 1) * 2 + 3 = 11f.
 */
inline fun Float.lerpScaled(offset: Float, scale: Float, base: Float): Float {
    return (this - offset) * scale + base
}

/**
 * restoreToCount pops every save above saveCount; the two marker arguments do not affect the
 * result.
 */
inline fun restoreCanvas(startMarker: Int, canvas: Canvas, saveCount: Int, endMarker: Int) {
    canvas.restoreToCount(saveCount)
}

/**
 * zzh.zzh runs on name, expectedSize and code before the lookup; an out-of-range index throws
 * IndexOutOfBoundsException.
 */
inline fun zzbl.checkAndGetItem(expectedSize: Int, code: List<Any?>, index: Int): Any? {
    zzh.zzh(name, expectedSize, code)
    return code[index]
}

/**
 * The receiver is the builder's capacity, so the logged text is message followed by value.
 */
inline fun Int.logWarning(message: String?, value: Int, tag: String?) {
    com.google.android.exoplayer2.util.Log.w(tag, StringBuilder(this).append(message).append(value).toString())
}

inline fun FeedModel.getFeedItem(index: Int): Any? {
    return data.items[index]
}

/**
 * BottomSheetBehavior.from throws unless this view's CoordinatorLayout params carry a
 * BottomSheetBehavior.
 */
inline fun FrameLayout.setBottomSheetState(state: Int) {
    val bottomSheetBehaviour = BottomSheetBehavior.from(this)
    bottomSheetBehaviour.state = state
}

inline fun CharSequence.invokeOnChar(index: Int, function: (Char) -> Any?): Any? {
    return function(get(index))
}

/**
 * A null receiver counts as "null", so null with amount 2 gives 6.
 */
inline fun String?.lengthPlus(amount: Int): Int {
    return this.toString().length + amount
}

/**
 * A fromEnd of 1 returns the last element; 0 or more than size throws IndexOutOfBoundsException.
 */
inline fun List<Any?>.getFromEnd(fromEnd: Int): Any? {
    return get(size - fromEnd)
}

/**
 * Appends the player's duration in milliseconds, then line, and logs everything the builder holds.
 */
inline fun SimpleExoPlayer.logPlayerDuration(builder: StringBuilder, line: String?, tag: String?) {
    builder.append(duration)
    builder.append(line)
    Log.e(tag, builder.toString())
}

/**
 * An index outside the array throws before function runs; the other unsigned-array helpers below
 * behave the same way.
 */
inline fun UByteArray.invokeOnUByte(index: Int, function: (UByte) -> Any?): Any? {
    return function(get(index))
}

inline fun UIntArray.invokeOnUInt(index: Int, function: (UInt) -> Any?): Any? {
    return function(get(index))
}

/**
 * Appends into the caller's builder and returns nothing, so the caller reads the result from the
 * builder.
 */
inline fun UserDetailModel.appendUserId(builder: StringBuilder, string: String?) {
    builder.append(userId)
    builder.append(string)
}

inline fun ULongArray.invokeOnULong(index: Int, action: (ULong) -> Any?): Any? {
    return action(get(index))
}

inline fun String?.logDebugConcat(msg2: String?, tag: String?) {
    Log.d(tag, this + msg2)
}

inline fun UShortArray.invokeOnUShort(index: Int, action: (UShort) -> Any?): Any? {
    return action(get(index))
}

/**
 * The logged text includes everything the builder held before this append.
 */
inline fun StringBuilder.appendAndLogError(string: String?, tag: String?) {
    append(string)
    Log.e(tag, toString())
}

inline fun Int.buildWithCapacity(firstPart: String?, lastPart: Int): String =
    StringBuilder(this).append(firstPart).append(lastPart).toString()

inline fun StringBuilder.appendThreeToBuilder(first: String?, second: String?, third: String?) {
    append(first)
    append(second)
    append(third)
}

/**
 * Capacity again comes from the receiver: 32 with "a", 1, "b", 2 gives "a1b2".
 */
inline fun Int.buildFiveWithCapacity(
    first: String?,
    second: Int,
    third: String?,
    fourth: Int
): String = StringBuilder(this)
    .append(first)
    .append(second)
    .append(third)
    .append(fourth)
    .toString()

inline fun StringBuilder.appendFourToBuilder(first: String?, second: String?, third: String?, fourth: String?) {
    append(first)
    append(second)
    append(third)
    append(fourth)
}

/**
 * For example, (2 + 3) * 4 + 1 = 21; Int overflow wraps silently.
 */
inline fun Int.sumScaleOffset(interval: Int, chunkSize: Int, by: Int): Int =
    (this + interval) * chunkSize + by

inline fun Throwable.fillErrorResponse(
    response: BaseResponse<*>,
    success: Boolean,
    errorCode: Int
) {
    // errorMessage and prettyMessage both receive the throwable's message, which may be null.
    response.errorMessage = message
    response.setSuccess(success)
    response.errorCode = errorCode
    response.prettyMessage = message
}

inline fun Int.buildThreeWithCapacity(firstPart: String?, middle: String?, lastPart: String?): String =
    StringBuilder(this).append(firstPart).append(middle).append(lastPart).toString()

/**
 * The builder keeps the appended message after logging.
 */
inline fun Throwable.appendErrorAndLog(sb: StringBuilder, tag: String?) {
    sb.append(message)
    Log.e(tag, sb.toString())
}

/**
 * HashSet drops duplicates and accepts null, so the set grows by zero to four entries.
 */
inline fun HashSet<Any?>.addFourToSet(str1: String?, str2: String?, str3: String?, str4: String?) {
    add(str1)
    add(str2)
    add(str3)
    add(str4)
}
