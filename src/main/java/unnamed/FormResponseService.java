/*
 * Retrofit interface that POSTs a form-encoded response with app, feedback and email fields; the
 * Void call ignores any body.
 */
package unnamed;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface FormResponseService {
    @FormUrlEncoded
    @POST("YOUR_FORM_ID/formResponse")
    Call<Void> submitForm(
            @Field("entry.302435211") String app,
            @Field("entry.550505199") String feedback,
            @Field("entry.264646940") String email
    );
}
