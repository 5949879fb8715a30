package unnamed;

public interface FormResponseService {
    /**
     * Each parameter is paired with the entry key written beside it.
     */
    @hkq
    @hla(a = "YOUR_FORM_ID/formResponse")
    hjy<Void> submitForm(
            @hko(a = "entry.302435211") String app,
            @hko(a = "entry.550505199") String feedback,
            @hko(a = "entry.264646940") String email
    );
}
