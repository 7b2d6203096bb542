package marker

/**
 * Marks a FIDO2 dictionary that writes its own Parcel layout and CREATOR, field by field.
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS)
annotation class ParcelableType
