/*
 * Gathers stateless static helpers for an authentication SDK: X.509 certificate decoding,
 * comparison of distinguished names component by component, registration of JCA security
 * providers, null-tolerant string formatting and SHA-256 hashing, mapping between Kotlin and Java
 * class objects, loading serialized Kotlin built-in package fragments, and starting a coroutine
 * block in the caller's thread. The helpers keep no shared state, so most can be called in any
 * order. One ordering matters: parseCertificate asks for a provider by name, and only register()
 * installs it. The name-comparison helpers build on each other, with equalChains delegating each
 * component check to certificatesMatch.
 */
package auth.util

import android.util.Log
import android.view.View
import android.view.ViewParent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import builtins.BuiltInSerializerProtocol
import builtins.BuiltInsPackageFragment
import bytes.ByteArrays
import callables.ReflectedCallable
import declarations.MappedClassDescriptor
import descriptors.ClassDescriptor
import descriptors.DeclarationDescriptor
import descriptors.ModuleDescriptor
import exceptions.AuthCertificateException
import exceptions.SdkException
import failures.CodedException
import jobs.FailedResult
import jobs.JobStates
import kotlinx.coroutines.internal.r_2
import naming.FqName
import pem.PemInputStream
import principal.DistinguishedName
import principal.NameComponent
import projections.ParcelHelper
import proto.PackageFragmentProto
import protobuf.CodedInput
import protobuf.InvalidMessageException
import protobuf.Message
import providers.KicaProvider
import readers.VersionReader
import zenvetia.core.provider.ZenveTia
import storage.LazyValue
import storage.StorageManager
import types.TypeSubstitutor
import versions.BuiltInsVersion
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.lang.annotation.Annotation
import java.math.BigInteger
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.Security
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Collections
import java.util.Locale
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KClass
import kotlin.reflect.KProperty

/**
 * Subclasses supply the two visit methods; addMembers can also be overridden to change how
 * overridden descriptors are attached.
 */
abstract class SdkUtils {
    open fun addMembers(
        member: DeclarationDescriptor,
        c: Collection<@kotlin.jvm.JvmWildcard DeclarationDescriptor>
    ) {
        // The collection is handed over as given, so any later change the caller makes to it may
        // be seen by the descriptor.
        member.setOverriddenDescriptors(c)
    }

    companion object {
        // Invokes the block with the receiver and the coroutine as continuation; yields
        // COROUTINE_SUSPENDED when the block suspends or the coroutine still waits for children.
        @JvmStatic
        fun startUndispatchedOrReturn(
            coroutine: r_2<*>,
            receiver: r_2<*>,
            block: (Any?, Any?) -> Any?
        ): Any? {
            // Exceptions from the block are wrapped in a FailedResult instead of escaping here, so
            // they go through coroutine.G like any normal result before the decision to rethrow.
            val result: Any? = try {
                block(receiver, coroutine)
            } catch (e: Throwable) {
                FailedResult(e, false)
            }
            var returned: Any? = COROUTINE_SUSPENDED
            // A block that returned COROUTINE_SUSPENDED is passed up as is, and coroutine.G is not
            // called for it.
            if (result !== returned) {
                val state = coroutine.G(result)
                // When the state is WAITING_CHILDREN, returned keeps COROUTINE_SUSPENDED, so the
                // caller suspends until the children finish.
                if (state !== JobStates.WAITING_CHILDREN) {
                    if (state is FailedResult) {
                        throw state.cause
                    }
                    returned = JobStates.unbox(state)
                }
            }
            return returned
        }

        @JvmStatic
        fun rethrowIfFatal(t: Throwable) {
            // Only these three error families are rethrown; any other throwable returns normally
            // so the caller can handle or log it.
            if (t is VirtualMachineError) throw t
            if (t is ThreadDeath) throw t
            if (t is LinkageError) throw t
        }

        @JvmStatic
        fun untilRange(start: Int, end: Int): IntRange {
            // Guards the end - 1 below: with end = Int.MIN_VALUE it would wrap to Int.MAX_VALUE
            // and yield a huge range. Otherwise the end is exclusive, e.g. untilRange(2, 5) gives
            // 2..4 and untilRange(3, 3) gives the empty 3..2.
            if (end <= Int.MIN_VALUE) {
                return IntRange.EMPTY
            }
            return IntRange(start, end - 1)
        }

        @JvmStatic
        fun equal(
            a: Any?,
            b: Any?
        ): Boolean {
            // The identity check runs first, so two nulls compare equal, while null against a
            // non-null value is false and equals is never called on null.
            return a === b || (a != null && a.equals(b))
        }

        @JvmStatic
        fun buildSubstitutor(
            from: ClassDescriptor,
            to: MappedClassDescriptor
        ): TypeSubstitutor {
            from.declaredTypeParameters.size
            to.declaredTypeParameters.size
            val list = from.declaredTypeParameters
            // Keys are the type constructors of from's type parameters, in declaration order.
            val arrayList = ArrayList<Any?>(list.size)
            val iterator2 = list.iterator()
            while (iterator2.hasNext()) {
                arrayList.add(iterator2.next().typeConstructor)
            }
            val toList = to.declaredTypeParameters
            // Values are projections of to's type parameters' default types, paired by position
            // with the keys.
            val list2 = ArrayList<Any?>(toList.size)
            val iterator4 = toList.iterator()
            while (iterator4.hasNext()) {
                list2.add(ParcelHelper.asTypeProjection(iterator4.next().defaultType))
            }
            // zip stops at the shorter list, so if the two parameter counts differ, the extra
            // parameters on the longer side get no mapping.
            val map2 = arrayList.zip(list2).toMap()
            return TypeSubstitutor(map2, false)
        }

        @JvmStatic
        fun certificatesMatch(
            left: NameComponent,
            right: NameComponent,
        ): Boolean {
            // Both sides must have the same shape. A multi-valued component never matches a
            // single-valued one, and multi-valued attributes are compared pairwise by index, so
            // the same attributes in a different order do not match.
            if (left.isMultiValued) {
                if (right.isMultiValued) {
                    val leftAttributes = left.attributes
                    val rightAttributes = right.attributes
                    if (leftAttributes.size == rightAttributes.size) {
                        for (i in leftAttributes.indices) {
                            if (!SdkHelpers.attributesEqual(leftAttributes[i], rightAttributes[i])) {
                                return false
                            }
                        }
                        return true
                    }
                }
                return false
            } else if (right.isMultiValued) return false
            else return SdkHelpers.attributesEqual(left.first, right.first)
        }

        @JvmStatic
        fun isNullOrEmpty(str: String?): Boolean {
            if (str == null || str.isEmpty()) {
                return true
            }
            return false
        }

        @JvmStatic
        fun lenientFormat(
            format: String,
            vararg args: Any?
        ): String {
            var format = format
            // Pass one turns every argument into a string in place, so a failing toString in pass
            // two cannot abort the formatting.
            val args: Array<Any?> = args as Array<Any?>

            var i = 0
            while (i < args.size) {
                var `object` = args[i]
                try {
                    // A null argument becomes the text "null" through Kotlin's nullable toString,
                    // not an exception.
                    `object` = `object`.toString()
                } catch (e: java.lang.Exception) {
                    // Default toString() behavior - see Object.toString()
                    val objectToString2 = (`object`!!.javaClass.name
                            + '@' + Integer.toHexString(System.identityHashCode(`object`)))
                    Logger.getLogger("com.google.common.base.Strings")
                        .log(
                            Level.WARNING,
                            "Exception during lenientFormat for $objectToString2",
                            e
                        )
                    // The failing argument is replaced by a marker such as "<com.x.Foo@1b6d3586
                    // threw java.lang.IllegalStateException>", and the call continues.
                    `object` = (("<" + objectToString2) + " threw "
                            + e.javaClass.name) + ">"
                }
                args[i] = `object`
                ++i
            }

            // The capacity is only an estimate of 16 characters per argument; the builder still
            // grows if more is needed.
            val builder = StringBuilder((format.length + (args.size * 16)))
            var templateStart = 0
            i = 0
            while (i < args.size) {
                // Only the literal "%s" is a placeholder; other format specifiers are copied
                // through as plain text.
                val placeholderStart = format.indexOf("%s", templateStart)
                if (placeholderStart == -1) {
                    break
                }
                builder.append(format, templateStart, placeholderStart)
                builder.append(args[i])
                templateStart = (placeholderStart + 2)
                i++
            }
            // The template text after the last used placeholder is copied as is, so surplus
            // placeholders remain. For example, lenientFormat("%s and %s", 1) gives "1 and %s".
            builder.append(format, templateStart, format.length)

            // Append any arguments left over, in square brackets.
            if (i < args.size) {
                // Surplus arguments are appended instead of being dropped. For example,
                // lenientFormat("x=%s", 1, 2) gives "x=1 [2]".
                builder.append(" [")
                builder.append(args[i++])
                while (i < args.size) {
                    builder.append(", ")
                    builder.append(args[i++])
                }
                builder.append(']')
            }

            format = builder.toString()
            return format
        }

        @JvmStatic
        fun nullToEmpty(str: String?): String {
            if (str == null) {
                return ""
            }
            return str
        }

        @JvmStatic
        fun scanParents(
            inputConnection: InputConnection?,
            editorInfo: EditorInfo,
            view: View
        ) {
            if (inputConnection != null && editorInfo.hintText == null) {
                // Walks up the view hierarchy without using the parents.
                var parent: ViewParent? = view.parent
                while (parent is View) {
                    parent = parent.parent
                }
            }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readFully(
            stream: InputStream,
            b: ByteArray,
        ): Int {
            val length = b.size
            var offset = 0
            while (offset < length) {
                // A single read may return fewer bytes than asked for, so the loop keeps reading
                // into the remaining part of the array.
                val read: Int = stream.read(b, offset, length - offset)
                if (read < 0) {
                    // At end of stream, the number of bytes read so far is returned, so a result
                    // below b.size means the stream was too short. An empty array returns 0
                    // without reading.
                    return offset
                }
                offset += read
            }
            return offset
        }

        @JvmStatic
        fun <T> singletonSet(`object`: T): Set<T> {
            // Collections.singleton gives an immutable one-element set; null is accepted as the
            // element.
            val k: Set<T> = Collections.singleton(`object`)
            return k
        }

        @JvmStatic
        fun sha256Hex(stringOrNull: String?): String? {
            if (stringOrNull == null) return null

            try {
                val instance = MessageDigest.getInstance("SHA-256")
                // The string is hashed as UTF-8, so the same text always gives the same digest
                // whatever the platform's default charset.
                instance.update(stringOrNull.toByteArray(charset = StandardCharsets.UTF_8))
                // BigInteger with signum 1 reads the 32 digest bytes as a non-negative number.
                // "%064x" pads with zeros to 64 hex digits, so a digest whose first byte is 0x00
                // still gives 64 characters. Locale.US keeps the digits ASCII.
                return String.format(
                    Locale.US,
                    "%064x", BigInteger(
                        1, instance.digest()
                    )
                )
            } catch (e: NoSuchAlgorithmException) {
                SdkHelpers.logMessage("failed to hash : ${e.message}")
            }

            // Null is returned both for null input and when SHA-256 is unavailable, so callers
            // cannot tell these two cases apart.
            return null
        }

        @JvmStatic
        fun parseCertificate(
            certBytes: ByteArray
        ): X509Certificate {
            val PEM_START: String = "-----BEGIN CERTIFICATE-----"
            val certificateStreamWrapper: InputStream = when {
                // If the bytes start with the PEM header they are read as PEM text through
                // PemInputStream; any other input goes to the factory as raw bytes.
                !ByteArrays.areEqual(certBytes.copyOfRange(0, PEM_START.length), PEM_START.toByteArray()) -> {
                    ByteArrayInputStream(certBytes)
                }

                else -> {
                    PemInputStream(ByteArrayInputStream(certBytes))
                }
            }

            try {
                // The factory is requested from the provider named "KICA". If register() has not
                // run, getInstance fails, and that exception is wrapped as an SdkException by the
                // second catch.
                val certificate = CertificateFactory.getInstance("X.509", "KICA")
                return certificate.generateCertificate(certificateStreamWrapper) as X509Certificate
            } catch (e: CertificateException) {
                // Decoding failures become AuthCertificateException with a message key, while all
                // other exceptions are wrapped in SdkException with the original attached.
                throw AuthCertificateException("sg.certificate.failCertificateDecoding", e)
            } catch (e: Exception) {
                val exception = SdkException(e.message)
                exception.originalException = e
                throw exception
            }
        }

        @JvmStatic
        fun createPackageFragment(
            packageFqName: FqName,
            storageManager: StorageManager,
            module: ModuleDescriptor,
            inputStream: InputStream
        ): BuiltInsPackageFragment {
            val a: BuiltInsVersion
            val proto: PackageFragmentProto
            // use closes the stream on both success and failure, and the caller's stream is
            // consumed.
            inputStream.use {
                // The version header comes before the protobuf body in the same stream, so it must
                // be read and checked before parsing starts.
                a = VersionReader.readFrom(inputStream)
                val current = BuiltInsVersion.CURRENT
                if (!a.isCompatible(current)) {
                    throw UnsupportedOperationException(
                        "Kotlin built-in definition format version is not supported: " +
                                "expected $current, " +
                                "actual $a. " +
                                "Please update Kotlin"
                    )
                }
                val extensions = BuiltInSerializerProtocol.INSTANCE.extensionRegistry
                val input = CodedInput(inputStream)
                // parsePartialFrom does not require all required fields to be present;
                // completeness is checked separately below.
                val message = PackageFragmentProto.PARSER.parsePartialFrom(input, extensions) as Message
                try {
                    // Confirms parsing stopped at the end of the input rather than at a stray end
                    // tag, and attaches the partly parsed message to the exception so the caller
                    // can inspect it.
                    input.checkLastTagWas(0)
                } catch (e: InvalidMessageException) {
                    e.unfinishedMessage = message
                    throw e
                }
                // Rejects a message that parsed but is missing required fields, again attaching
                // the partial message.
                if (!message.isInitialized) {
                    val error: Throwable = CodedException(8)
                    val exception = InvalidMessageException(error.message)
                    exception.unfinishedMessage = message
                    throw exception
                }
                proto = message as PackageFragmentProto
            }
            return BuiltInsPackageFragment(packageFqName, storageManager, module, proto, a)
        }

        @JvmStatic
        fun warn(
            a: String,
            b: String
        ) {
            // Tags are prefixed, e.g. warn("Net", "x") logs "x" under tag "AUTHSDK_Net".
            Log.w("AUTHSDK_$a", b)
        }

        @JvmStatic
        fun equalChains(name1: DistinguishedName, name2: DistinguishedName): Boolean {
            // The components are copied into nullable arrays so that matched entries in b can be
            // cleared, which lets each component of name2 match at most one component of name1.
            val a = arrayOfNulls<NameComponent>(name1.components.size)
            name1.components.copyInto(destination = a)
            val aHead = a.size
            val b = arrayOfNulls<NameComponent>(name2.components.size)
            name2.components.copyInto(destination = b)
            val bHead = b.size
            // Different component counts fail at once; with equal counts, every successful match
            // uses up one distinct entry of b, so true means the two names pair up one to one.
            if (aHead != bHead) {
                return false
            }
            val aRoot = a[0]!!.first
            val bRoot = b[0]!!.first
            // When the first components differ in type, the second name is searched from its end.
            val aIsChainedFromTrustAnchor =
                if (aRoot != null && bRoot != null) !aRoot.type.equals(bRoot.type) else false
            for (l10_ in 0 until aHead) {
                val component = a[l10_]
                if (aIsChainedFromTrustAnchor) {
                    var l8_ = bHead - 1
                    while (true) {
                        if (l8_ < 0) {
                            return false
                        }
                        val other = b[l8_]
                        if (other != null && certificatesMatch(component!!, other)) {
                            // Clearing the matched entry stops a repeated component in a from
                            // matching the same component of b twice.
                            b[l8_] = null
                            break
                        }
                        l8_--
                    }
                } else {
                    var l8_ = 0
                    while (true) {
                        if (l8_ == bHead) {
                            // A component with no remaining match in b fails the whole comparison.
                            return false
                        }
                        val other = b[l8_]
                        if (other != null && certificatesMatch(component!!, other)) {
                            b[l8_] = null
                            break
                        }
                        l8_++
                    }
                }
            }
            return true
        }

        @JvmStatic
        fun arity(callable: ReflectedCallable): Int {
            // Counts every parameter in the callable's parameters list.
            return callable.parameters.size
        }

        @JvmStatic
        fun logError(
            a: String,
            b: String
        ) {
            Log.e("AUTHSDK_$a", b)
        }

        @JvmStatic
        fun annotationClass(
            annotation: Annotation
        ): KClass<*> {
            val type = annotation.annotationType()
            // Goes through the annotation's declared annotation type, not its runtime
            // implementation class.
            return toKotlinClass(type)
        }

        @JvmStatic
        fun toJavaClass(type: KClass<*>): Class<*> {
            // The cast expects a KClass backed by ClassBasedDeclarationContainer; any other
            // implementation throws ClassCastException.
            return (type as ClassBasedDeclarationContainer).jClass
        }

        @JvmStatic
        fun toBoxedClass(type: KClass<*>): Class<*> {
            val clazz: Class<*> = (type as ClassBasedDeclarationContainer).jClass

            // Reference types are returned unchanged; only primitive classes are swapped for their
            // wrappers, e.g. int becomes java.lang.Integer.
            if (!clazz.isPrimitive) return clazz

            return when (clazz.name) {
                "void" -> {
                    Void::class.javaObjectType
                }

                "double" -> {
                    Double::class.javaObjectType
                }

                "char" -> {
                    Character::class.javaObjectType
                }

                "int" -> {
                    Integer::class.javaObjectType
                }

                "byte" -> {
                    Byte::class.javaObjectType
                }

                "boolean" -> {
                    Boolean::class.javaObjectType
                }

                "float" -> {
                    Float::class.javaObjectType
                }

                "long" -> {
                    Long::class.javaObjectType
                }

                "short" -> {
                    Short::class.javaObjectType
                }

                else -> clazz
            }
        }

        @JvmStatic
        fun register() {
            // Add the ZenveTia provider if it is not registered yet
            Security.getProvider("ZenveTia_advance")
                ?: ZenveTia.addProvider()

            if (null == Security.getProvider("KICA"))
                Security.addProvider(KicaProvider())
        }

        @JvmStatic
        fun toPrimitiveClass(type: KClass<*>): Class<*>? {
            val primitive: Class<*> = (type as ClassBasedDeclarationContainer).jClass
            // Primitives pass through; wrapper classes map back to their primitives, e.g.
            // java.lang.Integer gives int, and any other class, such as String, gives null.
            if (primitive.isPrimitive)
                return primitive
            else {
                return when (primitive.name) {
                    "java.lang.Float" ->
                        return (Float::class.java)
                    "java.lang.Long" ->
                        return (Long::class.java)
                    "java.lang.Integer" ->
                        return (Int::class.java)
                    "java.lang.Void" ->
                        return (Void.TYPE)
                    "java.lang.Character" ->
                        return (Char::class.java)
                    "java.lang.Short" ->
                        return (Short::class.java)
                    "java.lang.Byte" ->
                        return (Byte::class.java)
                    "java.lang.Double" ->
                        return (Double::class.java)
                    "java.lang.Boolean" ->
                        return (Boolean::class.java)
                    else -> null
                }
            }
        }

        @JvmStatic
        fun toKotlinClass(c: Class<*>): KClass<*> {
            // Turns a Java class into the KClass that toJavaClass and toBoxedClass expect.
            return Reflection.getOrCreateKotlinClass(c)
        }

        @JvmStatic
        fun logStackTrace(e: Exception) {
            Log.getStackTraceString(e)
        }

        @JvmStatic
        fun getValue(value: LazyValue<*>, property: KProperty<*>): Any? {
            // Shaped as a property delegate getter: the property argument is ignored, and each
            // read calls invoke on the LazyValue.
            return value.invoke()
        }
    }

    /**
     * Subclasses implement both visits; nothing in this class calls them.
     */
    abstract fun visitPair(a: DeclarationDescriptor, b: DeclarationDescriptor)
    abstract fun visitDescriptor(descriptor: DeclarationDescriptor)

}
