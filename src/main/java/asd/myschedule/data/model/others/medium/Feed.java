package asd.myschedule.data.model.others.medium;

/**
 * The header of a Medium feed; every post shown in the app uses its image.
 */
public class Feed {
    private String image;

    public String getImage() {
        return image;
    }
}
