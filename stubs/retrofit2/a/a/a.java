/* Stand-in for the obfuscated converter factory retrofit2.a.a.a: hands on to converter-gson. */
package retrofit2.a.a;

import retrofit2.converter.gson.GsonConverterFactory;

public class a {

    public static GsonConverterFactory create() {
        return GsonConverterFactory.create();
    }
}
