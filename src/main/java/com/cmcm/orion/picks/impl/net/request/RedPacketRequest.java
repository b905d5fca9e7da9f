package com.cmcm.orion.picks.impl.net.request;

import com.cmcm.orion.picks.AdRequestCallback;
import com.cmcm.orion.picks.api.ScoreRequestProxy;
import com.cmcm.orion.picks.impl.net.response.BaseResponse;

/**
 * Asks for a cash red packet (a withdrawal): the option chosen (m_case), its money and whether it is
 * the discounted one, with the messenger sign-in code of a user who was not signed in (else none).
 */
public class RedPacketRequest extends ScoreRequestProxy {
    public void request(String wxCode, int mCase, String money, String isDiscount, AdRequestCallback callback) {
        setBaseUrl(SCORE_URL + "red_packet");
        setHttpMethod(HTTP_POST);
        addParams("code", wxCode);
        addParams("m_case", mCase);
        addParams("money", money);
        addParams("is_idscount", isDiscount);
        makeRequest(new BaseResponse(), callback);
    }
}
