/*
 * Mutable holder for one image's head, tail, verifier and type strings, with setters that return
 * the same object for chaining.
 */
package com.samsung.android.authfw.pass.Operation.tid;

public class TidImage {
    private String mHead;
    private String mTail;
    private String mVerifier;
    /**
     * Nothing ties mImageType to the ImageType constants; any string is stored as given.
     */
    private String mImageType;

    public String getHead() {
        return mHead;
    }

    public String getImageType() {
        return mImageType;
    }

    public String getTail() {
        return mTail;
    }

    public String getVerifier() {
        return mVerifier;
    }

    public TidImage setHead(String head) {
        mHead = head;
        return this;
    }

    public TidImage setImageType(String imageType) {
        mImageType = imageType;
        return this;
    }

    public TidImage setTail(String tail) {
        mTail = tail;
        return this;
    }

    public TidImage setVerifier(String verifier) {
        mVerifier = verifier;
        return this;
    }
}
