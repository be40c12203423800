/*
 * Central table of server locations and string constants. WebsiteURL is read once from the system
 * property blooddonorhub.url, with a built-in default, and the API, image and handler bases are
 * joined onto it when the class loads. The endpoint names are relative paths to append to BaseURL,
 * so BaseURL + LoginAPI yields WebsiteURL followed by api/User/Login.
 */
package Helper;

public class AppConstant {
    /**
     * These are mutable statics, but the bases below copy this value when the class loads.
     * Reassigning WebsiteURL later leaves BaseURL, ImageBaseURL, CampImageBaseURL and
     * HandlerBaseURL unchanged.
     */
    public static String WebsiteURL = System.getProperty("blooddonorhub.url", "https://service.example/");
    public static String BaseURL = WebsiteURL + "api/";

    public static String RegisterAPI = "User/Register";
    public static String LoginAPI = "User/Login";
    public static String UpdateUserLocationAPI = "User/UpdateUserLocation";
    public static String SearchedAPI = "User/SearchDonors";
    public static String SendMessageToDonorAPI = "User/SendMessageToAllDonors";
    public static String UserDeviceRegAPI = "User/DeviceRegistration";
    public static String UserProfileAPI = "User/UserProfile";
    public static String UpdateUserProfileAPI = "User/UpdateUserProfile";
    public static String ShareContactDetailsAPI = "User/ShareContactDetails";
    public static String MessagesByIdAPI = "User/MessagesById";
    public static String UserMessagesAPI = "User/UserMessages";
    public static String ShareDonorContactDetailsAPI = "User/ShareDonorContactDetails";
    public static String DonorStatusAPI = "User/DonorStatus";
    public static String UpdateDonorFeedbackAPI = "User/UpdateDonorFeedback";
    public static String ReportAbuseAPI = "User/ReportAbuse";
    public static String FBLoginAPI = "User/FacebookLogin";
    public static String FacebookRegisterAPI = "User/FacebookRegister";
    public static String SocialLoginAPI = "User/SocialLogin";
    public static String SocialRegisterAPI = "User/SocialRegister";

    public static String UpdateDonationCampAPI = "Camp/UpdateDonationCamp";
    public static String CampDetailsAPI = "Camp/CampDetails";
    public static String InterestedToAttendAPI = "Camp/InterestedToAttend";
    public static String ConfirmDonationForCampAPI = "Camp/ConfirmDonationForCamp";
    public static String SearchDonationCampAPI = "Camp/SearchDonationCamp";
    public static String NotifyConfirmDoners = "Camp/NotifyConfirmDonors";

    public static String ImageBaseURL = WebsiteURL + "ProfilePic/";
    public static String CampImageBaseURL = WebsiteURL + "BDC_Images/";

    public static String HandlerBaseURL = WebsiteURL + "Handler/";

    public static String ProfilePicUpload = "UpdateUserProfile.ashx";
    /**
     * Index 0 holds label text rather than a group, which leaves the eight groups at indexes 1
     * through 8.
     */
    public static  String[] blood_groups = {"Blood Group", "A+", "O+", "B+", "AB+", "A-", "O-", "B-", "AB-"};

    public static String fontPath = "fonts/PTSans-Narrow.ttf";
    /**
     * MySharedPreferences.logOutUser removes this key from the default shared preferences.
     */
    public static String LoginRes_KEY = "LoginRes";


}
