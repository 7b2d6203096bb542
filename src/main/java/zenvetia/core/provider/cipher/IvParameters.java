/*
 * Keeps one IvParameterSpec, set by either engineInit form, and gives it back unchanged. The
 * encoded form is the raw IV bytes, and format names are ignored in both directions.
 * engineGetParameterSpec returns the held spec whatever class is asked for.
 */
package zenvetia.core.provider.cipher;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.IvParameterSpec;

public class IvParameters extends AlgorithmParametersSpi {

    private IvParameterSpec ivSpec;

    @Override
    protected byte[] engineGetEncoded()
            throws IOException {

        // Before any engineInit the spec is null, and this throws NullPointerException.
        return ivSpec.getIV();
    }

    @Override
    protected byte[] engineGetEncoded(String format)
            throws IOException {

        return engineGetEncoded();
    }

    @Override
    protected AlgorithmParameterSpec
    engineGetParameterSpec(Class paramSpec) throws InvalidParameterSpecException {

        return ivSpec;
    }

    @Override
    protected void engineInit(AlgorithmParameterSpec paramSpec)
            throws InvalidParameterSpecException {

        if (paramSpec instanceof IvParameterSpec)
            ivSpec = (IvParameterSpec) paramSpec;
        else
            throw new InvalidParameterSpecException("Not a IV param spec");
    }

    @Override
    protected void engineInit(byte[] params)
            throws IOException {

        try {
            // Any failure of the constructor, such as on a null array, is rethrown as IOException
            // carrying the exception's text.
            ivSpec = new IvParameterSpec(params);
        } catch (Exception e) {
            throw new IOException(e.toString());
        }
    }

    @Override
    protected void engineInit(byte[] params, String format)
            throws IOException {

        engineInit(params);
    }

    @Override
    protected java.lang.String engineToString() {

        return new String("IV Parameters");
    }
}
