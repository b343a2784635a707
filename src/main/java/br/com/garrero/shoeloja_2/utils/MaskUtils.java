/*
 * Formats digit strings for display: it strips masks back to digits, formats money values and fits
 * phone numbers into a fixed pattern. insert returns a TextWatcher that reformats an EditText on
 * every change, using the shared mask constants with '#' as the placeholder for one digit. The
 * watcher rewrites the field itself, so it keeps a flag to ignore the change event raised by its
 * own setText. It also remembers the previous digits to tell typing from deleting.
 */
package br.com.garrero.shoeloja_2.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.DecimalFormat;

public class MaskUtils {
    /**
     * In each mask '#' takes one digit, and any other character is copied literally.
     */
    private static final String MASCARA_CPF = "###.###.###-##";
    private static final String MASCARA_CELULAR = "(##) #####-####";
    private static final String MASCARA_DINHEIRO = "###,###,###,###,##0.00";

    /**
     * Keeps only the digits, so "123.456.789-01" becomes "12345678901"; a null argument throws.
     */
    public static String unmask(String s) {
        return s.replaceAll("[^0-9]*", "");
    }

    /**
     * The returned watcher must be added to the same EditText. callbackValid is called only for
     * CPF and must not be null then.
     */
    public static TextWatcher insert(final EditText editText, final MaskType maskType, final CallbackValid callbackValid) {
        return new TextWatcher() {
            // isUpdating is true between this watcher's own setText and the change event that call
            // fires; oldValue holds the digits after the last formatting.
            boolean isUpdating;
            String oldValue = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int count, int after) {
                String str = MaskUtils.unmask(s.toString());
                String mask;
                switch (maskType) {
                    case CPF:
                        mask = MASCARA_CPF;
                        break;
                    case CELULAR:
                        mask = MASCARA_CELULAR;
                        break;
                    default:
                        mask = "";
                        break;
                }
                if (maskType.equals(MaskType.CELULAR) && str.length() > 10) {
                    mask = MASCARA_CELULAR;
                }
                String result = "";
                // This is the re-entrant pass caused by setText below, so it only records the
                // formatted digits and stops; reformatting here would loop.
                if (isUpdating) {
                    oldValue = str;
                    isUpdating = false;
                } else {
                    int i = 0;
                    for (char m : mask.toCharArray()) {
                        // A literal is copied when digits were added, or when digits were removed
                        // unless it would be the last character. Example of deleting: "123.4" with
                        // oldValue "1234" becomes "123." and str is "123"; at '.' i equals 3, so
                        // the literal is skipped and the result is "123".
                        if ((m != '#' && str.length() > oldValue.length()) || (m != '#' && str.length() < oldValue.length() && str.length() != i)) {
                            result += m;
                            continue;
                        }

                        // When the digits run out, charAt throws and the loop ends, so the result
                        // stops after the last digit; typing "4" after "123" gives "123.4".
                        try {
                            result += str.charAt(i);
                        } catch (Exception e) {
                            break;
                        }
                        i++;
                    }
                    isUpdating = true;
                    editText.setText(result);
                    // The cursor goes to the end after every change, including edits in the middle
                    // of the text.
                    editText.setSelection(result.length());
                    // Fires on every change while the field holds exactly 11 digits, and passes
                    // the digits only.
                    if (maskType.equals(MaskType.CPF) && unmask(result).length() == 11)
                        callbackValid.onValid(unmask(result));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

    }

    /**
     * Zero is handled on its own. Other values go through DecimalFormat with the default locale's
     * separators, so 1234.5 in a pt-BR locale gives "1.234,50".
     */
    public static String addMaskMoney(double valor) {
        if (valor == 0) {
            return "0,00";
        } else {
            DecimalFormat decimalFormat = new DecimalFormat(MASCARA_DINHEIRO);
            return decimalFormat.format(valor);
        }
    }

    /**
     * Expects digits only and stops when they run out: "11987654321" gives "(11) 98765-4321", and
     * "1198" gives "(11) 98". Digits beyond the eleventh are dropped.
     */
    public static String addMaskCelular(String celular) {
        StringBuilder stringBuilder = new StringBuilder();
        int ii = 0;

        for (int i = 0; i < MASCARA_CELULAR.length(); i++) {
            if (ii == celular.length()) {
                break;
            } else if (MASCARA_CELULAR.charAt(i) == '#') {
                stringBuilder.append(celular.charAt(ii));
                ii++;
            } else {
                stringBuilder.append(MASCARA_CELULAR.charAt(i));
            }
        }
        return stringBuilder.toString();
    }

    public enum MaskType {
        CPF,
        CELULAR
    }

    public interface CallbackValid {
        void onValid(String str);
    }
}
