/*
 * Retrofit declaration of the server calls. Each method becomes a POST to its own name, its
 * argument is sent as JSON by Gson, and the reply is wrapped in BaseEntity. Map bodies are built
 * by BasePresenter.body, and the Q classes are sent field by field.
 */
package cn.zendelio.pcyn.mvp;

import java.util.List;
import java.util.Map;

import cn.zendelio.pcyn.entity.BaseEntity;
import cn.zendelio.pcyn.entity.UpdateEntity;
import cn.zendelio.pcyn.entity.request.QCreateUser;
import cn.zendelio.pcyn.entity.request.QDoEmergencyOpen;
import cn.zendelio.pcyn.entity.request.QManagerCardLogin;
import cn.zendelio.pcyn.entity.request.QUserBingCard;
import cn.zendelio.pcyn.entity.response.MAuthMachine;
import cn.zendelio.pcyn.entity.response.MCreateUser;
import cn.zendelio.pcyn.entity.response.MDoEmergencyOpen;
import cn.zendelio.pcyn.entity.response.MGetMachineRoad;
import cn.zendelio.pcyn.entity.response.MIdleRoadTypeAndTcp;
import cn.zendelio.pcyn.entity.response.MPreEmergencyOpen;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** The server's endpoints, relative to Constant.HOST; every one takes a JSON body. */
public interface Api {
    @POST("AuthMachine")
    Call<BaseEntity<MAuthMachine>> AuthMachine(@Body Map<String, String> body);

    @POST("GetIdleRoadType")
    Call<BaseEntity<MIdleRoadTypeAndTcp>> GetIdleRoadType(@Body Map<String, String> body);

    /**
     * Index_Presenter accepts the card only when Data is true and treats anything else as a
     * refusal.
     */
    @POST("ManagerCardLogin")
    Call<BaseEntity<Boolean>> ManagerCardLogin(@Body QManagerCardLogin body);

    @POST("CheckUpdate")
    Call<BaseEntity<UpdateEntity>> CheckUpdate(@Body Map<String, String> body);

    /**
     * Its CellID and PickGUID match the fields of QDoEmergencyOpen.
     */
    @POST("PreEmergencyOpen")
    Call<BaseEntity<MPreEmergencyOpen>> PreEmergencyOpen(@Body Map<String, String> body);

    @POST("DoEmergencyOpen")
    Call<BaseEntity<MDoEmergencyOpen>> DoEmergencyOpen(@Body QDoEmergencyOpen body);

    /**
     * Returns one entry per door of the machine named in the body.
     */
    @POST("GetMachineRoad")
    Call<BaseEntity<List<MGetMachineRoad>>> GetMachineRoad(@Body Map<String, String> body);

    @POST("GetPhoneSMS")
    Call<BaseEntity<Boolean>> GetPhoneSMS(@Body Map<String, String> body);

    @POST("CreateUser")
    Call<BaseEntity<MCreateUser>> CreateUser(@Body QCreateUser body);

    @POST("UserBingCard")
    Call<BaseEntity<Boolean>> UserBingCard(@Body QUserBingCard body);
}
