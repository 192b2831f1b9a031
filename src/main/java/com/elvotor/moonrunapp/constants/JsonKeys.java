/*
 * Collects the string keys used as names in JSON data for sessions, users, statistics, tutorials,
 * apps and firmware updates. Interface fields are implicitly public, static and final, so each is
 * a constant read as JsonKeys.name with no instance needed. Several constant names differ from the
 * text they hold, so code should use the constant rather than retype the key.
 */
package com.elvotor.moonrunapp.constants;

public interface JsonKeys {


    /**
     * averageSpeed and avgSpeed (below) are two separate keys, "averageSpeed" and "avgSpeed";
     * using one in place of the other reads a different field.
     */
    String averageSpeed = "averageSpeed";
    String sessionExternal ="sessionExternal";

    String datetime="datetime";
    String distance="distance";
    String duration="duration";
    String avgSpeed = "avgSpeed";
    String typeDate="typeDate";
    String recommended="recommended";
    String signupDate="signupDate";
    String totalDistance="totalDistance";
    String totalDuration="totalDuration";
    String status="status";
    String flag="flag";
    String name="name";
    String email="email";
    /**
     * The value is all lowercase, "birthdate", unlike the camel-case constant name.
     */
    String birthDate="birthdate";
    String gender="gender";
    String height="height";
    String weight="weight";
    String year="year";
    String time="time";
    String tutorialTitle="tutorialTitle";
    String tutorialUrl="tutorialUrl";
    String photo="photo";
    String calories="calories";
    String urlImage="urlImage";
    String title="title";
    String fullText="fullText";
    String order="order";
    String short_description="shortDescription";
    String description="description";
    String thumbnail="thumbnail";
    String urlYouTube="urlYouTube";
    String urlWebsite="urlWebsite";
    String urlAndroid="urlAndroid";
    String height_imperial="heightImperial";
    String weight_imperial="weightImperial";
    String systemUnit="systemUnit";
    String maxSpeed="maxSpeed";
    String maxHr="maxHr";
    String firmwareUpdateVersion = "firmwareUpdateVersion";
    /**
     * The text ends in uppercase "URL" while the constant name ends in "Url"; JSON member names
     * compare case-sensitively, so the exact case matters.
     */
    String firmwareDownloadUrl = "firmwareDownloadURL";
    String firmwareText = "firmwareUpdateText";
    String firmwareMandatory = "firmwareMandatory";
    String newAlgorithmTesting = "newAlgorithmTesting";
    String isSpeed = "isSpeed";
    String isJumps = "isJumps";
    String isSquats = "isSquats";
    String isTurns = "isTurns";
    String flagURL = "flagURL";
    String webContent = "webContent";
    String isNew="isNew";
    String isRemoved="isRemoved";
    String androidAppUrl = "androidAppUrl";
    String isEditMode ="isEditMode";
    String appearOnApp = "appearOnApp";
    String videoTime = "videoTime";
    String male="male";
    String female ="female";
    /**
     * The key text is "isUserRatedTheApp", not the constant's name.
     */
    String ratedApp = "isUserRatedTheApp";
    String minimumVersionAllowed = "minimumVersionAllowed";
    String lastActivity = "lastActivity";
    String stepLength = "stepLength";
}
