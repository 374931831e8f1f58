/*
 * Holds the error entries that Gson reads from the JSON "error" array and lets callers ask whether
 * any entry carries a given numeric code.
 */
package pl.norletro.mobile.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import pl.norletro.mobile.model.ErrorDetails;

public class ErrorResponse {
    @SerializedName("error")
    private ArrayList<ErrorDetails> result;

    public ArrayList<ErrorDetails> getResult() {
        return result;
    }

    public void setResult(ArrayList<ErrorDetails> result) {
        this.result = result;
    }

    /**
     * Matches by text: code 404 matches only an entry whose code string is exactly "404", and a
     * null list gives false.
     */
    public boolean checkError(int errorCode){
        boolean match = false;

        if(result != null)
            for (ErrorDetails errorDetails : getResult()){
                if (errorDetails.getErrorCode().equals(String.valueOf(errorCode)))
                    return true;
            }



        return match;
    }

}
