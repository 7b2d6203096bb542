package com.sec.android.fido.uaf.message.metadata.statement;

import com.google.common.base.Preconditions;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.registry.UserVerification;
import com.sec.android.fido.uaf.message.util.GsonHelper;
import com.sec.android.fido.uaf.message.util.TypeValidator;

/**
 * One user verification method with optional code, biometric and pattern accuracy descriptors.
 * Instances returned by fromJson or Builder.build() have passed validate().
 */
public class VerificationMethodDescriptor implements Message {
    // [1] =======================================================================================================
    // Mandatory
    // 1. UserVerification
    // (UserVerificationMethod)
    // One of the UserVerification constants.
    private final Integer userVerification;
    // 2. CaDesc
    // (CodeAccuracyDescriptor)
    // Optional.
    private final CodeAccuracyDescriptor caDesc;
    // 3. BaDesc
    // (BiometricAccuracyDescriptor)
    // Optional.
    private final BiometricAccuracyDescriptor baDesc;
    // 4. PaDesc
    // (PatternAccuracyDescriptor)
    // Optional.
    private final PatternAccuracyDescriptor paDesc;

    // [2] =======================================================================================================
    private VerificationMethodDescriptor(Builder builder) {
        userVerification = builder.userVerification;
        caDesc = builder.caDesc;
        baDesc = builder.baDesc;
        paDesc = builder.paDesc;
    }

    // [3] =======================================================================================================
    // 전달받은 JSON 데이터를 Java 객체로 변환하고 검증하여 반환한다.
    public static VerificationMethodDescriptor fromJson(String json) {
        // 전달 받은 파라미터(JSON 형식)를 Java 객체로 변환한다.
        // -----------------------------------------------------------------------------------------------
        VerificationMethodDescriptor verificationMethodDescriptor = null;
        try {
            // This path does not go through Builder.build(), so validation is run explicitly
            // below.
            verificationMethodDescriptor = GsonHelper.fromJson(json, VerificationMethodDescriptor.class);
            Preconditions.checkArgument(verificationMethodDescriptor != null, "gson.fromJson() return NULL");
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        // [1] Message 데이터를 검증하고,
        // -----------------------------------------------------------------------------------------------
        verificationMethodDescriptor.validate();

        // [2] 검증된 객체를 반환한다.
        // -----------------------------------------------------------------------------------------------
        return verificationMethodDescriptor;
    }

    // [4] =======================================================================================================
    public static VerificationMethodDescriptor.Builder newBuilder(int userVerification) {
        return new VerificationMethodDescriptor.Builder(userVerification);
    }

    // [5] =======================================================================================================
    public BiometricAccuracyDescriptor getBaDesc() {
        return baDesc;
    }

    public CodeAccuracyDescriptor getCaDesc() {
        return caDesc;
    }

    public int getMethod() {
        // Unboxes the Integer field. validate() rejects null, so instances from fromJson or
        // build() do not throw here.
        return userVerification;
    }

    public PatternAccuracyDescriptor getPaDesc() {
        return paDesc;
    }

    // [6] =======================================================================================================
    /**
     * 객체 데이터를 JSON 형식의 문자열로 변환한다.
     *
     * @return JSON 형식의 문자열
     */
    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    // [7] =======================================================================================================
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("VerificationMethodDescriptor{");
        sb.append("userVerification=").append(userVerification);
        sb.append(", caDesc=").append(caDesc);
        sb.append(", baDesc=").append(baDesc);
        sb.append(", paDesc=").append(paDesc);
        sb.append('}');
        return sb.toString();
    }

    // [8] =======================================================================================================
    /**
     * 객체 상태를 검증한다.
     * <p>
     * 통과: <br>
     * 1. userVerification 속성이 명세에 따라 채워져 있음 <br>
     * 2. CaDesc 속성이 있으면 유효함 <br>
     * 3. BaDesc 속성이 있으면 유효함 <br>
     * 4. PaDesc 속성이 있으면 유효함 <br>
     * <p>
     * 실패: <br>
     * 1. userVerification 속성이 명세에 따라 채워져 있지 않음 <br>
     * 2. CaDesc 속성이 있으나 유효하지 않음 <br>
     * 3. BaDesc 속성이 있으나 유효하지 않음 <br>
     * 4. PaDesc 속성이 있으나 유효하지 않음 <br>
     */
    @Override
    public void validate() {
        // 1. userVerification 속성이 명세에 따라 채워져 있음.
        // ---------------------------------------------------------------------------
        Preconditions.checkState(userVerification != null, "userVerification is NULL");
        // The null check comes first because the next check calls intValue(), which would throw on
        // null. Here the value must be one of the UserVerification constants.
        Preconditions.checkState(UserVerification.contains(userVerification), "userVerification is invalid(" + userVerification + ")");
        Preconditions.checkArgument(TypeValidator.isUnsignedLong(userVerification.intValue()), "userVerification is invalid value(cur:%d)", userVerification);
        // 2. CaDesc 속성이 있으면 검증한다.
        // ---------------------------------------------------------------------------
        if(caDesc != null) {
            // Each accuracy descriptor is optional. Absence is allowed, and a descriptor is
            // validated only when present.
            caDesc.validate();
        }
        // 3. BaDesc 속성이 있으면 검증한다.
        // ---------------------------------------------------------------------------
        if(baDesc != null) {
            baDesc.validate();
        }
        // 4. PaDesc 속성이 있으면 검증한다.
        // ---------------------------------------------------------------------------
        if(paDesc != null) {
            paDesc.validate();
        }
    }

    // =================================================================================================================

    /**
     * {@link VerificationMethodDescriptor} 객체를 생성하기 위한 빌더이다.
     */
    public static final class Builder implements Message.Builder {
        // Mandatory
        private Integer userVerification;
        // Optional
        private CodeAccuracyDescriptor caDesc;
        private BiometricAccuracyDescriptor baDesc;
        private PatternAccuracyDescriptor paDesc;

        /**
         * {@link VerificationMethodDescriptor.Builder} 객체를 생성한다.
         *
         * @param userVerification 사용자 검증 방법 // Mandatory
         */
        public Builder(int userVerification) {
            // The int parameter means a builder never holds a null method; the null check in
            // validate() matters only for parsed input.
            this.userVerification = userVerification;
            // Optional
            this.caDesc = null;
            // Optional descriptors start absent and are set only through the setters below.
            this.baDesc = null;
            this.paDesc = null;
        }

        /**
         * {@link VerificationMethodDescriptor} 객체를 생성하여 얻는다.
         * <p>
         * 생성시 필요한 속성들을 이용하여 객체를 생성하고 얻는다.
         *
         * @return 생성된 {@link VerificationMethodDescriptor} 객체
         */
        @Override
        public VerificationMethodDescriptor build() {
            VerificationMethodDescriptor message = new VerificationMethodDescriptor(this);
            message.validate();

            return message;
        }

        /**
         * {@link VerificationMethodDescriptor} 객체에 설정할 BaDesc를 저장한다.
         *
         * @param baDesc BaDesc
         * @return {@link VerificationMethodDescriptor.Builder} 객체
         */
        public VerificationMethodDescriptor.Builder setBaDesc(BiometricAccuracyDescriptor baDesc) {
            // Accepts null, which clears a descriptor set earlier. Nothing is checked until
            // build().
            this.baDesc = baDesc;
            return this;
        }

        /**
         * {@link VerificationMethodDescriptor} 객체에 설정할 CaDesc를 저장한다.
         *
         * @param caDesc CaDesc
         * @return {@link VerificationMethodDescriptor.Builder} 객체
         */
        public VerificationMethodDescriptor.Builder setCaDesc(CodeAccuracyDescriptor caDesc) {
            this.caDesc = caDesc;
            return this;
        }

        /**
         * {@link VerificationMethodDescriptor} 객체에 설정할 PaDesc를 저장한다.
         *
         * @param paDesc PaDesc
         * @return {@link VerificationMethodDescriptor.Builder} 객체
         */
        public VerificationMethodDescriptor.Builder setPaDesc(PatternAccuracyDescriptor paDesc) {
            this.paDesc = paDesc;
            return this;
        }
    }
}
