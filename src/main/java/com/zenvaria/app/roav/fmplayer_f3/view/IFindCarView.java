package com.zenvaria.app.roav.fmplayer_f3.view;

/**
 * The find-car tab, as its presenter feeds it: the car's state, the times since parking /
 * driving and left on the park timer, the distance to the car, and whether a parking photo
 * exists.
 */
public interface IFindCarView {

    void onChargerStateChange(int chargerState);

    void onParkLastTimeChange(String time);

    void onInCarLastTimeChange(String time);

    void onLeftTimeChange(String time);

    void onDistanceChange(int distance, float accuracy);

    void onPhotoExistChange();
}
