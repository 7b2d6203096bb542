/*
 * Implements TzSignInPskCommand as a stateless singleton whose type queries mostly delegate
 * directly to TypeSystemUtils, with a few helpers layered on top. Queries that need a class go
 * through the type constructor's classifier. The qualified-name and primitive-type lookups cast
 * that classifier to ClassDescriptor and hand it to DescriptorUtils or BuiltInsUtil, while the
 * type-parameter lookup uses a safe cast instead. Composite helpers reuse the object's own
 * methods; for example, approximateDefinitelyNotNull chains asSimpleType and
 * approximateCapturedType. lowerBoundIfFlexible and typeConstructorOf pass this object itself into
 * TypeSystemUtils along with the type.
 */
package typechecker

import procedure.TypeCheckingProcedure
import types.DefinitelyNotNullType
import types.FlexibleType
import types.SimpleType
import types.TypeConstructor
import types.TypeProjection
import types.TypeWrapper
import types.ValueHolder
import model.KotlinTypeMarker
import builtins.BuiltInsUtil
import builtins.PrimitiveType
import names.FqNameUnsafe
import descriptors.ClassDescriptor
import descriptors.ClassifierDescriptor
import descriptors.TypeParameterDescriptor
import resolve.DescriptorUtils

object TypeCheckerCallbacksImpl : TzSignInPskCommand {

    /**
     * Delegates the whole check to the supplied procedure, so the result depends entirely on how
     * that procedure is configured.
     */
    fun isSubtype(subtype: ValueHolder, supertype: ValueHolder, typeCheckingProcedure: TypeCheckingProcedure): Boolean {
        return typeCheckingProcedure.isSubtypeOf(subtype, supertype)
    }

    /**
     * Calls TypeSystemUtils with true as the second argument, and returns null whenever
     * TypeSystemUtils does.
     */
    fun approximateCapturedType(type: SimpleType, flag: Boolean): SimpleType?{
        return TypeSystemUtils.approximateCapturedType(type, true)
    }

    override fun upperBound(type: FlexibleType): SimpleType {
        return TypeSystemUtils.upperBound(type)
    }

    /**
     * Uses equals, so it returns the same answer as sameTypeConstructor below.
     */
    override fun areEqualTypeConstructors(c1: TypeConstructor, c2: TypeConstructor): Boolean {
        return c1 == c2
    }

    override fun lowerBound(type: FlexibleType): SimpleType {
        return TypeSystemUtils.lowerBound(type)
    }

    override fun getProjectionType(typeProjection: TypeProjection): TypeWrapper {
        return TypeSystemUtils.getProjectionType(typeProjection)
    }

    override fun argumentsCount(type: KotlinTypeMarker): Int {
        return TypeSystemUtils.argumentsCount(type)
    }

    override fun isStarProjection(typeProjection: TypeProjection): Boolean {
        return TypeSystemUtils.isStarProjection(typeProjection)
    }

    override fun asDefinitelyNotNullType(type: SimpleType): DefinitelyNotNullType? {
        return TypeSystemUtils.asDefinitelyNotNullType(type)
    }

    override fun asFlexibleType(type: KotlinTypeMarker): FlexibleType? {
        return TypeSystemUtils.asFlexibleType(type)
    }

    override fun asSimpleType(type: KotlinTypeMarker): SimpleType? {
        return TypeSystemUtils.asSimpleType(type)
    }


    override fun getArgument(type: KotlinTypeMarker, index: Int): TypeProjection {
        return TypeSystemUtils.getArgument(type, index)
    }

    override fun typeConstructor(type: SimpleType): TypeConstructor {
        return TypeSystemUtils.typeConstructor(type)
    }

    /**
     * Unlike the plain delegations above, this passes the object itself to TypeSystemUtils
     * together with the type.
     */
    override fun lowerBoundIfFlexible(type: KotlinTypeMarker): SimpleType {
        return TypeSystemUtils.lowerBoundIfFlexible(this, type)
    }

    override fun getVariance(typeProjection: TypeProjection): Int {
        return TypeSystemUtils.getVariance(typeProjection)
    }

    override fun equalTypes(a: SimpleType, b: SimpleType): Boolean {
        return TypeSystemUtils.equalTypes(a, b)
    }

    override fun isMarkedNullable(type: SimpleType): Boolean {
        return TypeSystemUtils.isMarkedNullable(type)
    }

    fun sameTypeConstructor(c1: TypeConstructor, c2: TypeConstructor): Boolean {
        return c1.equals(c2)
    }

    /**
     * The classifier must be a ClassDescriptor. A null classifier throws TypeCastException, and a
     * non-class classifier, such as a type parameter, fails the cast with ClassCastException.
     */
    fun getClassFqNameUnsafe(typeConstructor: TypeConstructor): FqNameUnsafe {
        val classifier: ClassifierDescriptor? = typeConstructor.getClassifier()
        if (classifier != null) {
            return DescriptorUtils.getFqNameUnsafe(classifier as ClassDescriptor)
        } else {
            throw TypeCastException("null cannot be cast to non-null type org.jetbrains.kotlin.descriptors.ClassDescriptor")
        }
    }

    /**
     * Follows the same classifier rule as getClassFqNameUnsafe. A null answer from BuiltInsUtil,
     * for a class that is not a primitive array, is returned as is.
     */
    fun getPrimitiveArrayType(typeConstructor: TypeConstructor): PrimitiveType? {
        val classifier: ClassifierDescriptor? = typeConstructor.getClassifier()
        return if (classifier != null) {
            BuiltInsUtil.getPrimitiveArrayType(classifier as ClassDescriptor)
        } else {
            throw TypeCastException("null cannot be cast to non-null type org.jetbrains.kotlin.descriptors.ClassDescriptor")
        }
    }

    /**
     * Follows the same classifier rule as getClassFqNameUnsafe, passing through BuiltInsUtil's
     * null for classes that are not primitives.
     */
    fun getPrimitiveType(typeConstructor: TypeConstructor): PrimitiveType? {
        val classifier: ClassifierDescriptor? = typeConstructor.getClassifier()
        return if (classifier != null) {
            BuiltInsUtil.getPrimitiveType(classifier as ClassDescriptor)
        } else {
            throw TypeCastException("null cannot be cast to non-null type org.jetbrains.kotlin.descriptors.ClassDescriptor")
        }
    }

    /**
     * Returns null both when there is no classifier and when the classifier is not a type
     * parameter, so it never throws.
     */
    fun getTypeParameterClassifier(typeConstructor: TypeConstructor): TypeParameterDescriptor? {
        return typeConstructor.getClassifier() as? TypeParameterDescriptor
    }

    /**
     * Only a SimpleType can be reported as nullable; any other marker gives false without being
     * inspected.
     */
    fun isNullableType(type: KotlinTypeMarker): Boolean {
        return if (type is SimpleType) {
            this.isMarkedNullable(type)
        } else {
            false
        }
    }

    /**
     * A missing classifier counts as not under the package instead of throwing. Any classifier
     * kind is accepted here, with no ClassDescriptor cast.
     */
    fun isUnderKotlinPackage(typeConstructor: TypeConstructor): Boolean {
        val classifier: ClassifierDescriptor? = typeConstructor.getClassifier()
        return if (classifier != null) {
            BuiltInsUtil.isUnderKotlinPackage(classifier)
        } else {
            false
        }
    }

    /**
     * Returns the input unchanged when it is not a simple type or when the captured-type
     * approximation yields null; otherwise it returns the approximated simple type.
     */
    fun approximateDefinitelyNotNull(type: KotlinTypeMarker): KotlinTypeMarker {
        val simpleType = asSimpleType(type)
        var refineType: SimpleType? = null
        if (simpleType != null) {
            refineType = approximateCapturedType(simpleType, true)
        }
        return refineType ?: type
    }

    /**
     * Like lowerBoundIfFlexible, this passes the object itself to TypeSystemUtils together with
     * the type.
     */
    fun typeConstructorOf(type: KotlinTypeMarker): TypeConstructor {
        return TypeSystemUtils.typeConstructorOf(this, type)
    }
}
