// Stand-in for JDeveloper's runtime layout (oracle.jdeveloper.layout), which no registry serves:
// stacks the components top to bottom at their preferred heights, through SwingX's VerticalLayout.
package oracle.jdeveloper.layout;

import org.jdesktop.swingx.VerticalLayout;

public class VerticalFlowLayout extends VerticalLayout {
}
