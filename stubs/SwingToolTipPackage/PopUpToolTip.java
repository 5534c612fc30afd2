// Stand-in for the outside tool-tip library: a shared popup showing the invoking component's tool-tip.
package SwingToolTipPackage;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class PopUpToolTip extends JPopupMenu
{
    private static PopUpToolTip s_SelfReference;

    //###########################################################################
    // Access

    public static synchronized PopUpToolTip getSelfReference()
    {
        if (s_SelfReference == null)
        {
            s_SelfReference = new PopUpToolTip();
        }
        return s_SelfReference;
    }

    //###########################################################################
    // Popup

    /** Shows the tool-tip text of the invoker as the only item; nothing when it has none. */
    @Override
    public void show(Component p_Invoker, int p_X, int p_Y)
    {
        String stringText = null;
        if (p_Invoker instanceof JComponent)
        {
            stringText = ((JComponent) p_Invoker).getToolTipText();
        }
        if ((stringText == null) || stringText.isEmpty())
        {
            return;
        }
        removeAll();
        add(new JMenuItem(stringText));
        pack();
        super.show(p_Invoker, p_X, p_Y);
    }
}
