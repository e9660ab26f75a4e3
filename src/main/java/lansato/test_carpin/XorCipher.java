/*
 * XORs each message character with the key character at the same position, wrapping to the key's
 * start; decrypt is the same call, because XOR undoes itself.
 */
package lansato.test_carpin;

public class XorCipher {
    static String xor(String message, String key) {
        int j = 0;
        StringBuffer res = new StringBuffer(message);
        int mlen = message.length();
        int klen = key.length();
        for (int i = 0; i < mlen; i++, j++) {
            if (j >= klen) {
                j = 0;
            }
            res.setCharAt(i, (char) (message.charAt(i) ^ key.charAt(j)));
        }
        return res.toString();
    }
    static String decrypt(String message, String key){
        return xor(message,key);
    }
}
