package com.sec.android.fido.uaf.message.metadata.statement;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.gson.reflect.TypeToken;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * "VerificationMethodANDCombinations"를 나타낸다. {@link VerificationMethodDescriptor} 리스트로 구성된다.
 * <p>
 * Members:
 * <br>1. Descriptors
 * <br> (VerificationMethodDescriptor 리스트): 함께 만족해야 하는 사용자 검증 방법 Descriptor 리스트
 */
public class VerificationMethodAndCombinations implements Message {
    // [1] =======================================================================================================
    // Mandatory
    // 1. Descriptors
    // (VerificationMethodDescriptor list)
    private final List<VerificationMethodDescriptor> descriptors;

    // [2] =======================================================================================================
    private VerificationMethodAndCombinations(Builder builder) {
        // Shares the list the builder made, so later changes to the caller's original list do not
        // reach this message.
        descriptors = builder.descriptors;
    }

    // [3] =======================================================================================================
    // 전달받은 JSON 데이터를 Java 객체로 변환하고 검증하여 반환한다.
    public static VerificationMethodAndCombinations fromJson(String json) {
        // 전달 받은 파라미터(JSON 형식)를 Java 객체로 변환한다.
        // -----------------------------------------------------------------------------------------------
        Type listType = new TypeToken<List<VerificationMethodDescriptor>>() {}.getType();
        // Stays null if parsing throws; the catch below then rethrows, so the loop never sees
        // null.
        List<VerificationMethodDescriptor> verificationMethodAndCombinations = null;
        try {
            // The anonymous subclass above keeps the element type
            // List<VerificationMethodDescriptor> available at runtime, so each element is built as
            // a descriptor.
            verificationMethodAndCombinations = (List<VerificationMethodDescriptor>) GsonHelper.fromJson(json, listType);
            Preconditions.checkArgument(verificationMethodAndCombinations != null, "gson.fromJson() return NULL");
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            // Each caught exception is rethrown as IllegalArgumentException with the original as
            // its cause, including the null-result check just above.
            throw new IllegalArgumentException(e);
        }

        // [1] Message 데이터를 검증하고,
        // -----------------------------------------------------------------------------------------------
        for (VerificationMethodDescriptor vmd : verificationMethodAndCombinations) {
            // An empty JSON array passes this loop untouched and is rejected later by build()
            // through validate().
            Preconditions.checkArgument(vmd != null, "Descriptor list has NULL");
            // Each element is checked here, and build() below checks the whole list again.
            vmd.validate();
        }

        // [2] 검증된 객체를 반환한다.
        // -----------------------------------------------------------------------------------------------
        return VerificationMethodAndCombinations.newBuilder(verificationMethodAndCombinations).build();
    }

    // [4] =======================================================================================================
    public static VerificationMethodAndCombinations.Builder newBuilder(List<VerificationMethodDescriptor> descriptors) {
        // The builder copies the list, so the caller may reuse or change its list after this call.
        return new VerificationMethodAndCombinations.Builder(descriptors);
    }

    // [5] =======================================================================================================
    /**
     * 객체에 저장된 VerificationMethodDescriptor 리스트의 사본을 반환한다.
     *
     * @return VerificationMethodDescriptor 리스트의 사본
     */
    public List<VerificationMethodDescriptor> getVerificationMethodDescriptorList() {
        return ImmutableList.copyOf(descriptors);
    }

    // [6] =======================================================================================================
    /**
     * Descriptor 리스트를 JSON 형식의 문자열로 변환한다.
     *
     * @return JSON 형식의 문자열
     */
    @Override
    public String toJson() {
        // Serializes the bare list as a JSON array with no wrapping object, the same shape
        // fromJson reads back.
        return GsonHelper.getGson().toJson(descriptors);
    }

    // [7] =======================================================================================================
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("VerificationMethodANDCombinations{");
        sb.append("Descriptors=").append(descriptors);
        sb.append('}');
        return sb.toString();
    }

    // [8] =======================================================================================================
    /**
     * 객체 상태를 검증한다.
     * <p>
     * 통과: <br>
     * 1. VerificationMethodDescriptor 리스트가 명세에 따라 채워져 있음 <br>
     * <p>
     * 실패: <br>
     * 1. VerificationMethodDescriptor 리스트가 명세에 따라 채워져 있지 않음 <br>
     */
    @Override
    public void validate() {
        // 1. VerificationMethodDescriptor 리스트가 명세에 따라 채워져 있음.
        // ---------------------------------------------------------------------------
        Preconditions.checkState(descriptors != null, "mDescriptors is NULL");
        // An AND combination needs at least one descriptor, so an empty list fails even though it
        // is not null.
        Preconditions.checkState(!descriptors.isEmpty(), "mDescriptors is EMPTY");
        // VerificationMethodDescriptor
        for (VerificationMethodDescriptor vmd : descriptors) {
            // Null elements are rejected before validate() is called on them.
            Preconditions.checkState(vmd != null, "mDescriptors has NULL");
            vmd.validate();
        }
    }

    // =================================================================================================================

    /**
     * {@link VerificationMethodAndCombinations} 객체를 생성하기 위한 빌더이다.
     */
    public static final class Builder implements Message.Builder {
        // Mandatory
        private List<VerificationMethodDescriptor> descriptors;

        /**
         * {@link VerificationMethodAndCombinations.Builder} 객체를 생성한다.
         *
         * @param descriptors Descriptor 리스트 // Mandatory
         */
        public Builder(List<VerificationMethodDescriptor> descriptors) {
            // A null argument leaves the field null, and build() then fails in validate(). A
            // non-null list is copied, so later edits to the caller's list are not seen.
            if(descriptors != null) {
                this.descriptors = new ArrayList<>(descriptors);
            }
        }

        /**
         * {@link VerificationMethodAndCombinations} 객체를 생성하여 얻는다.
         * <p>
         * 생성시 필요한 속성들을 이용하여 객체를 생성하고 얻는다.
         *
         * @return 생성된 {@link VerificationMethodAndCombinations} 객체
         */
        @Override
        public VerificationMethodAndCombinations build() {
            VerificationMethodAndCombinations message = new VerificationMethodAndCombinations(this);
            // Every instance returned by build() has passed validate(); invalid input throws here
            // and no object is returned.
            message.validate();

            return message;
        }
    }
}
