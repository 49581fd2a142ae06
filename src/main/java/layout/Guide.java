package layout;

/**
 * A guideline: it positions others and is never measured.
 */
public class Guide extends Widget {
}
