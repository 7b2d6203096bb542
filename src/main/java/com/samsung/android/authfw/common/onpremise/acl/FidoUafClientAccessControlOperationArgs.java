/*
 * Carries the three inputs of a FIDO UAF client access-control operation: the OxygenService
 * receiver, an operation type string and its OperationArgs. Instances are created only through
 * newBuilder(...).build(). build constructs the object and then always runs validate, which checks
 * the receiver, the type and the args, and then asks the args to validate themselves.
 */
package com.samsung.android.authfw.common.onpremise.acl;

import android.support.v4.media.session.Checks;
import android.text.TextUtils;

import com.samsung.android.authfw.client.OxygenService;
import com.samsung.android.authfw.client.operation.OperationArgs;

public final class FidoUafClientAccessControlOperationArgs {
    private final OxygenService receiver;
    private final String type;
    private final OperationArgs args;

    /**
     * Copies the builder's fields through its private static accessors. No checking happens here,
     * because build validates afterwards.
     */
    private FidoUafClientAccessControlOperationArgs(Builder builder) {
        receiver = Builder.getReceiver(builder);
        type = Builder.getType(builder);
        args = Builder.getArgs(builder);
    }

    /**
     * new builder
     *
     * @param receiver operation receiver
     * @param type     operation type
     * @param args     operation args
     * @return builder
     */
    public static Builder newBuilder(OxygenService receiver,
                                     String type,
                                     OperationArgs args) {
        // Nothing is checked yet; validation waits until build is called.
        return new Builder(receiver, type, args);
    }

    /**
     * get args.
     *
     * @return operation args
     */
    public OperationArgs getArgs() {
        return args;
    }

    /**
     * get receiver.
     *
     * @return receiver
     */
    public OxygenService getReceiver() {
        return receiver;
    }

    /**
     * get type.
     *
     * @return type
     */
    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "FidoUafClientAccessControlOperationArgs{" +
                "receiver=" + receiver +
                ", type='" + type + '\'' +
                ", args=" + args +
                '}';
    }

    /**
     * validate arguments.
     */
    public void validate() {
        Checks.checkArgument("receiver is invalid", receiver != null);
        // TextUtils.isEmpty covers both null and "", so an empty type fails the same way as a null
        // one.
        Checks.checkArgument("type is invalid", !TextUtils.isEmpty(type));
        Checks.checkArgument("args is invalid", args != null);
        // After the three field checks, nested validation is delegated to the OperationArgs
        // itself.
        args.validate();
    }

    /**
     * builder of {@link FidoUafClientAccessControlOperationArgs}.
     */
    public static final class Builder {

        private final OxygenService receiver;
        private final String type;
        private final OperationArgs args;

        /**
         * Private, so the only route to a Builder is newBuilder.
         */
        private Builder(OxygenService receiver,
                        String type,
                        OperationArgs args) {
            this.receiver = receiver;
            this.type = type;
            this.args = args;
        }

        /**
         * These static accessors let the outer class's private constructor read the builder's
         * fields.
         */
        private static OperationArgs getArgs(Builder builder) {
            return builder.args;
        }

        private static OxygenService getReceiver(Builder builder) {
            return builder.receiver;
        }

        private static String getType(Builder builder) {
            return builder.type;
        }

        // build operation arguments for fido uaf client.

        /**
         * build.
         *
         * @return {@code FidoUafClientAccessControlOperationArgs}
         */
        public FidoUafClientAccessControlOperationArgs build() {
            FidoUafClientAccessControlOperationArgs instance
                    = new FidoUafClientAccessControlOperationArgs(this);
            // Validation runs on every build, so bad input surfaces when the arguments are built
            // rather than later when they are used.
            instance.validate();
            return instance;
        }
    }

}
