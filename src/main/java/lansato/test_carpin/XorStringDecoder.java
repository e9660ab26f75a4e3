/*
 * XORs each message character with the cifrado character at the same position, restarting cifrado
 * when it runs out; e.g. a 5-character message uses key positions 0, 1, 0, 1, 0.
 */
package lansato.test_carpin;

public class XorStringDecoder {
    static String xor(String message, String cifrado) {
        int j = 0;
        StringBuffer res = new StringBuffer(message);
        int mlen = message.length();
        int klen = cifrado.length();
        for (int i = 0; i < mlen; i++, j++) {
            if (j >= klen) {
                j = 0;
            }
            res.setCharAt(i, (char) (message.charAt(i) ^ cifrado.charAt(j)));
        }
        return res.toString();
    }
    static String decrypt(String xordecoder, String cifrado){
        return xor(xordecoder,cifrado);
    }
}
