/*
 * Decodes one primitive ASN.1 element from a byte buffer into a typed node that keeps its raw
 * content bytes, and can write its one-byte identifier and print the content as hex. parse2 reads
 * the identifier byte at index[0] and picks a node class for universal tags or a plain
 * Asn1Primitive for context-specific ones. It then calls decodeContent, which gets the content
 * start from Asn1Node.parseLength and copies the bytes into content. encodeContent hands that same
 * array back, and writeTag rebuilds the identifier from tagClass and tagNumber. The shared int[]
 * index is how read positions pass between these calls and parseLength.
 */
package zenvetia.core.crypto.asn1;

import zenvetia.core.provider.ZenveTia;

public class Asn1Primitive extends Asn1Node
{
    /**
     * Raw content octets without identifier or length; stays null on a fresh node if parseLength
     * returned a negative start.
     */
    public byte[] content;

    @Override
    public void printNode( int indent )
    {
        // Prints one level deeper than the caller asked; printHex reads this field for the tabs at
        // the start of each 32-byte row.
        this.indent = indent+1;
        printIndent();
        System.out.print( "IMPLICIT " );
        printHex( content );
    }

    @Override
    public final void writeTag( byte[] buffer )
    {
        int _tagNumber = tagNumber;
        int _tagClass = tagClass;
        // Writes a single identifier byte, class bits OR'd with the tag number: context class 0x80
        // and tag 3 give 0x83. Nothing here adds the constructed bit, and only tag numbers up to
        // 30 fit without clashing with the high-tag-number marker 0x1f.
        buffer[0] = (byte)(_tagClass | _tagNumber);
    }

    public static Asn1Primitive parse2 ( byte[] buffer, int[] index) throws Asn1Exception
    {
        byte tagFirstByte = buffer[index[0]];
        // The low five bits are the tag number, so a universal high-tag-number identifier (0x1f)
        // reads as tag 31 and ends in the unknown-tag error.
        byte _tagNumber = (byte)(tagFirstByte & 0x1f);
        // Keeps only the two class bits and drops the constructed bit 0x20, so 0xA3 parses as
        // context class 0x80 with tag 3; classes 0x40 and 0xC0 end in the final else.
        byte _tagClass = (byte)((tagFirstByte) & (~0x3f));

        // universal class
        if (_tagClass == 0)
        {
            try
            {
                Asn1Primitive node;
                try
                {
                    // Each supported universal tag maps to one node class, and the tag number is
                    // stored on the node so writeTag can reproduce it.
                    switch (_tagNumber)
                    {
                    case 1:
                        node = new Asn1String( 1 );
                        node.tagNumber = 1;
                        break;
                    case 2:
                        node = new Asn1Integer();
                        node.tagNumber = 2;
                        break;
                    case 3:
                        node = new Asn1BitString();
                        node.tagNumber = 3;
                        break;
                    case 4:
                        node = new Asn1OctetString();
                        node.tagNumber = 4;
                        break;
                    case 5:
                        node = new Asn1Null();
                        break;
                    case 6:
                        node = new Asn1ObjectIdentifier();
                        node.tagNumber = 6;
                        break;
                    case 10:
                        node = new Asn1String( 2 );
                        node.tagNumber = 10;
                        break;
                    case 12:
                        node = new Asn1String( 9 );
                        node.tagNumber = 12;
                        break;
                    case 19:
                        node = new Asn1String( 6 );
                        node.tagNumber = 19;
                        break;
                    case 20:
                        node = new Asn1String( 7 );
                        node.tagNumber = 20;
                        break;
                    case 22:
                        node = new Asn1String( 5 );
                        node.tagNumber = 22;
                        break;
                    case 23:
                        node = new Asn1String( 8 );
                        node.tagNumber = 23;
                        break;
                    case 24:
                        node = new Asn1String( 4 );
                        node.tagNumber = 24;
                        break;
                    case 26:
                        node = new Asn1String( 10 );
                        node.tagNumber = 26;
                        break;
                    case 27:
                        node = new Asn1String( 3 );
                        node.tagNumber = 27;
                        break;
                    case 30:
                        node = new Asn1String( 0 );
                        node.tagNumber = 30;
                        break;
                    default:
                        // Unsupported universal tags get no node, are not decoded, and end in the
                        // error below.
                        node = null;
                    }
                    if ( node != null )
                        node.decodeContent( buffer, index );
                }
                catch (Asn1Exception e)
                {
                    // A decoding failure is replaced by a new Asn1Exception that does not carry
                    // the original message.
                    ZenveTia.setStatus("Status_0005");
                    throw new Asn1Exception();
                }
                if ( node == null )
                {
                    ZenveTia.setStatus("Status_0005");
                    throw new Asn1Exception( "Unknown universal tag "+_tagNumber );
                }
                return node;
            }
            finally
            {
                // Runs on every exit of the universal branch, success included, so the status ends
                // as Status_0002 even after an error set Status_0005.
                ZenveTia.setStatus("Status_0002");
            }
        }
        // context-specific class
        else if (_tagClass == (byte)0x80)
        {
            // Context-specific elements are kept as raw bytes with no type-specific decoding;
            // class and tag number come from the identifier already read.
            Asn1Primitive node = new Asn1Primitive();
            node.decodeContent( buffer, index);
            node.tagClass = (byte)0x80;
            node.tagNumber = _tagNumber;
            return node;
        }
        else
            throw new Asn1Exception( "unknown tag "+_tagNumber );
    }

    public final void printHex ( byte[] buffer )
    {
        int i;
        StringBuffer sb = new StringBuffer();
        byte b;
        char c1, c2;
        if ( buffer != null )
        {
            for ( i = 0; i < buffer.length; i++ )
            {
                // Starts a new row every 32 bytes, so output always begins with a line break, a
                // space and the indent tabs.
                if ( (i%32) == 0 ){
                    sb.append("\n ");
                    for( int j = 0; j < indent; j++ )
                        sb.append("\t");
                }
                b = buffer[i];
                c1 = (char)((b>>4) & 0x0f);
                // Maps a nibble to lowercase hex: 'W' is 'a' minus 10, so nibble 0xB gives 'b'.
                c1 = (char)((c1 > 9) ? (c1+'W') : (c1+'0'));
                c2 = (char)(b & 0x0f);
                c2 = (char)((c2 > 9) ? (c2+'W') : ((c2)+'0'));
                char[] charr = { c1, c2 };
                String str = new String(charr);
                sb.append(new StringBuffer(str).append(" ").toString());
            }
        }
        // A null or empty buffer still prints an empty line.
        System.out.println(sb.toString());
    }

    @Override
    public final void decodeContent( byte[] buffer, int[] index ) throws Asn1Exception
    {
        int start;
        // A negative start makes the method return without copying, so content keeps its previous
        // value.
        start = Asn1Node.parseLength( buffer, index );
        if ( start < 0 ) return;
        // Content runs from start up to the offset in index[1]: start 2 and index[1] 7 give 5
        // bytes.
        content = new byte[ index[1] - start ];
        System.arraycopy( buffer, start, content, 0, content.length);
    }

    @Override
    public final byte[] encodeContent()
    {
        // Returns the stored array itself, so a caller that changes it changes this node.
        return content;
    }
}
