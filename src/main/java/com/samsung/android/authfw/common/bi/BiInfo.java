/*
 * Plain mutable record of one BI info row. It holds a package name fixed at construction, a URL
 * string, an image string and four reserved strings, matching the columns in BiInfoColumns. The
 * accessors only read or write these fields.
 */
package com.samsung.android.authfw.common.bi;

public class BiInfo
{
    private String mBiUrl;
    private String mBiImage;
    /**
     * Final, so this key cannot change after construction; it corresponds to the unique
     * package_name column.
     */
    private final String mPackageName;

    /**
     * Reserved values start as null, in line with the nullable reserved columns of the table.
     */
    private String mReserved01 = null;
    private String mReserved02 = null;
    private String mReserved03 = null;
    private String mReserved04 = null;


    public BiInfo(String packageName)
    {
        mPackageName = packageName;
    }

    public String getBiImage()
    {
        return mBiImage;
    }

    public String getBiUrl()
    {
        return mBiUrl;
    }

    public String getPackageName()
    {
        return mPackageName;
    }

    public String getReserved01()
    {
        return mReserved01;
    }

    public String getReserved02()
    {
        return mReserved02;
    }

    public String getReserved03()
    {
        return mReserved03;
    }

    public String getReserved04()
    {
        return mReserved04;
    }

    public void setBiImage(String biImage)
    {
        mBiImage = biImage;
    }

    public void setBiUrl(String biUrl)
    {
        mBiUrl = biUrl;
    }

    public void setReserved01(String reserved01)
    {
        mReserved01 = reserved01;
    }

    public void setReserved02(String reserved02)
    {
        mReserved02 = reserved02;
    }

    public void setReserved03(String reserved03)
    {
        mReserved03 = reserved03;
    }

    public void setReserved04(String reserved04)
    {
        mReserved04 = reserved04;
    }

    /**
     * Prints all seven fields; StringBuilder.append writes the text null for any field still
     * unset.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        sb.append("BiInfo{ ");
        sb.append("packageName = "); sb.append(mPackageName);
        sb.append(", biUrl = "); sb.append(mBiUrl);
        sb.append(", biImage = "); sb.append(mBiImage);
        sb.append(", reserved01 = "); sb.append(mReserved01);
        sb.append(", reserved02 = "); sb.append(mReserved02);
        sb.append(", reserved03 = "); sb.append(mReserved03);
        sb.append(", reserved04 = "); sb.append(mReserved04);
        sb.append(" }");

        return sb.toString();
    }
}
