/*
 * Shows an always-on-top HTML help window whose page follows the window that last gained focus,
 * with back and forward history. A focus event defers setActualFocus onto the event queue; it
 * stores the new focus object and, if the window is visible, refresh runs refreshContext to map
 * that object to a page base name. setFileBase turns the name into a file with fallbacks, and
 * setURL loads it and records it in the history. m_Urls and m_URLIndex are shared by setURL, the
 * two buttons and refreshButtons: index -1 means empty history, otherwise it points at the page on
 * screen.
 */
package ConfigurationPackage;

import LanguageTools.LiveLanguagePackage.LiveLanguage;

import MediaPackage.JFrame_MediaSurface;

import SwingComponents.RobustTextPane;

import SwingToolTipPackage.PopUpToolTip;

import SynchronizationPackage.EventQueueHandler;

import ToolsGraphics.JLabel_ResizeFrame;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Help window showing the HTML help page that belongs to the window which
 * currently has the focus, with back and forward navigation.
 */
public class MediaServer_Help extends JFrame implements HyperlinkListener, WindowFocusListener
{

  /**
   * Used twice in each path: with language "en", base "X" resolves first to Help/Help_en/X.html
   * and otherwise to Help/Help/X.html, both relative to the working directory.
   */
  public static String HELPFILE_PATH = "Help";

  /**
   * Focus object whose page was last resolved, compared by identity to skip reloading.
   */
  private Object m_ActualFocusObject;
  /**
   * Latest requested focus; it is applied only while the window is visible, or when it is shown.
   */
  private Object m_NewFocusObject;
  /**
   * Visited pages in order; m_URLIndex is -1 while this is empty.
   */
  private ArrayList<URL> m_Urls;
  private int m_URLIndex;

  private int m_HelpFlag;
  private boolean m_HelpFlagChanged;

  private JButton jButton_Back;
  private JButton jButton_Next;
  private JLabel_ResizeFrame jLabel_ResizeFrame1;
  private RobustTextPane jEditorPane_Help;
  private JPanel jPanel_Content;
  private JScrollPane jScrollPane2;

  /**
   * This is the default constructor
   */
  public MediaServer_Help()
  {
    // initMembers must run before refresh, which reaches setURL and needs m_Urls; with a null
    // focus the first refresh loads the configuration page as history entry 0, so both buttons
    // start disabled.
    initMembers();
    initComponents();
    initComponentsFurther();

    refresh();
    refreshButtons();
  }

  /**
   * This method initializes the member variables
   */
  private void initMembers()
  {
    m_ActualFocusObject = null;
    m_NewFocusObject = null;

    m_HelpFlag = -1;
    m_HelpFlagChanged = true;

    m_Urls = new ArrayList<URL>();
    m_URLIndex = -1;
  }

  /**
   * This method initializes the components
   */
  private void initComponents()
  {
    GridBagConstraints gridBagConstraints;

    jPanel_Content = new JPanel();
    jLabel_ResizeFrame1 = new JLabel_ResizeFrame();
    jScrollPane2 = new JScrollPane();
    jEditorPane_Help = new RobustTextPane();
    jButton_Back = new JButton();
    jButton_Next = new JButton();

    this.setAlwaysOnTop(true);
    this.setMinimumSize(new Dimension(300, 300));
    this.setPreferredSize(new Dimension(500, 600));
    // Applies any focus change stored while the window was hidden, as soon as it is shown.
    this.addComponentListener(new ComponentAdapter()
    {
      @Override
      public void componentShown(java.awt.event.ComponentEvent evt)
      {
        formComponentShown(evt);
      }
    });
    getContentPane().setLayout(new GridBagLayout());

    jPanel_Content.setBackground(new Color(0, 0, 0));
    jPanel_Content.setLayout(new GridBagLayout());

    jLabel_ResizeFrame1.setToolTipText("");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
    jPanel_Content.add(jLabel_ResizeFrame1, gridBagConstraints);

    jEditorPane_Help.setBackground(new Color(255, 255, 254));
    jEditorPane_Help.setFont(new Font("Times New Roman", 0, 14));
    jEditorPane_Help.setForeground(new Color(0, 0, 1));
    jScrollPane2.setViewportView(jEditorPane_Help);

    // The scroll pane spans all three columns of row 0 and takes all spare space; the buttons and
    // resize grip share row 1.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
    jPanel_Content.add(jScrollPane2, gridBagConstraints);

    jButton_Back.setIcon(new ImageIcon(getClass().getResource("/IconsPackage/Document_Back.png")));
    jButton_Back.setToolTipText("");
    jButton_Back.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    jButton_Back.setBorderPainted(false);
    jButton_Back.setContentAreaFilled(false);
    jButton_Back.setMargin(new Insets(-1, -1, -1, -1));
    jButton_Back.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        jButton_BackActionPerformed(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.insets = new Insets(3, 3, 3, 3);
    jPanel_Content.add(jButton_Back, gridBagConstraints);

    jButton_Next.setIcon(new ImageIcon(getClass().getResource("/IconsPackage/Document_Forward.png")));
    jButton_Next.setToolTipText("");
    jButton_Next.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    jButton_Next.setBorderPainted(false);
    jButton_Next.setContentAreaFilled(false);
    jButton_Next.setMargin(new Insets(-1, -1, -1, -1));
    jButton_Next.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        jButton_NextActionPerformed(evt);
      }
    });
    // weightx 1 with EAST anchor pushes the forward button to the right, next to the resize grip
    // in column 2.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(3, 3, 3, 3);
    jPanel_Content.add(jButton_Next, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    getContentPane().add(jPanel_Content, gridBagConstraints);

    this.pack();
  }

  private void initComponentsFurther()
  {
    {
      this.setIconImage(new ImageIcon(MediaServer_Help.class.getResource("/IconPackage/LiveShow_Icon_Media.png")).getImage());
    }
    {
      // The HTML kit makes setPage render HTML and fire link events to hyperlinkUpdate.
      HTMLEditorKit o_HTMLEditorKit = new HTMLEditorKit();
      jEditorPane_Help.setEditorKit(o_HTMLEditorKit);
      jEditorPane_Help.setContentType("text/html");
      jEditorPane_Help.addHyperlinkListener(this);
    }
    {
      jLabel_ResizeFrame1.setContainer(this);
    }
    {
      jButton_Back.setComponentPopupMenu(PopUpToolTip.getSelfReference());
      jButton_Next.setComponentPopupMenu(PopUpToolTip.getSelfReference());
    }
  }

  public void setActualFocus(Object p_FocusObject)
  {
    m_NewFocusObject = p_FocusObject;
    if (this.isVisible())
    {
      refresh();
    }
  }

  /**
   * The event's source is the focused window; setActualFocus runs later on the event queue rather
   * than inside the focus callback.
   */
  public void windowGainedFocus(final WindowEvent e)
  {
    Runnable o_Runnable = new Runnable()
    {
      public void run()
      {
        setActualFocus(e.getSource());
      }
    };
    EventQueueHandler.invokeLater(o_Runnable);
  }

  public void windowLostFocus(WindowEvent e)
  {
  }

  private void jButton_BackActionPerformed(ActionEvent evt)
  {
    // Example: with three entries at index 2, the index becomes 1 and entry 1 is loaded with p_New
    // false, so the list is not changed; at index 0 nothing moves.
    if (m_URLIndex > 0 && m_URLIndex < m_Urls.size())
    {
      m_URLIndex--;

      URL o_Url = m_Urls.get(m_URLIndex);
      setURL(o_Url, false);
    }
    refreshButtons();
  }

  private void jButton_NextActionPerformed(ActionEvent evt)
  {
    // Example: with three entries at index 1, the index becomes 2; at the last index nothing
    // moves.
    if (m_URLIndex < m_Urls.size() - 1 && m_URLIndex >= 0)
    {
      m_URLIndex++;

      URL o_Url = m_Urls.get(m_URLIndex);
      setURL(o_Url, false);
    }
    refreshButtons();
  }

  private void formComponentShown(ComponentEvent evt)
  {
    refresh();
  }

  private void refresh()
  {
    refreshContext();

    m_HelpFlagChanged = false;
  }

  private void refreshContext()
  {
    // A repeated non-null focus keeps the page; a repeated null passes and reloads the default
    // page, which setURL then finds equal to the current entry and does not add again.
    if (m_ActualFocusObject == m_NewFocusObject && m_NewFocusObject != null)
    {
      return;
    }
    // Focus on the help window itself keeps the page and leaves m_ActualFocusObject as it was.
    if (m_NewFocusObject instanceof MediaServer_Help)
    {
      return;
    }

    String stringFileBaseName = null;

    if (m_NewFocusObject == null)
    {
      stringFileBaseName = "MediaServer_Configuration";
    } else if (m_NewFocusObject instanceof MediaServer_Configuration)
    {
      stringFileBaseName = "MediaServer_Configuration";
    } else if (m_NewFocusObject instanceof JFrame_MediaSurface)
    {
      stringFileBaseName = "Frame_MediaSurface";
    }

    // Set before the null check, so a window with no mapped page is remembered and, while it keeps
    // the focus, is skipped by the identity check; the page shown stays unchanged.
    m_ActualFocusObject = m_NewFocusObject;

    if (stringFileBaseName == null)
    {
      return;
    }

    setFileBase(stringFileBaseName);
  }

  private void refreshButtons()
  {
    if (m_URLIndex > 0)
    {
      jButton_Back.setEnabled(true);
    } else
    {
      jButton_Back.setEnabled(false);
    }

    // With an empty history, -1 < -1 is false, so the forward button stays disabled.
    if (m_URLIndex < m_Urls.size() - 1)
    {
      jButton_Next.setEnabled(true);
    } else
    {
      jButton_Next.setEnabled(false);
    }
  }

  public void setFileBase(String p_FileBase)
  {
    // Lookup order, for language "en" and base "Frame_MediaSurface":
    // Help/Help_en/Frame_MediaSurface.html, then Help/Help/Frame_MediaSurface.html, then
    // Help/Help/_MainWindow.html, which is used without checking that it exists.
    String stringLanguage = LiveLanguage.getLanguage(LiveLanguage.getLocaleActual());

    File o_File = new File(HELPFILE_PATH + "/" + HELPFILE_PATH + "_" + stringLanguage + "/" + p_FileBase + ".html");
    if (!o_File.exists())
    {
      o_File = new File(HELPFILE_PATH + "/" + HELPFILE_PATH + "/" + p_FileBase + ".html");
      if (!o_File.exists())
      {
        o_File = new File(HELPFILE_PATH + "/" + HELPFILE_PATH + "/_MainWindow.html");
      }
    }
    try
    {
      // A file that cannot be loaded fails inside setURL, where the error is caught and the
      // history is left unchanged.
      URL o_Url = o_File.toURI().toURL();
      setURL(o_Url, true);
    } catch (Exception ex)
    {
      // Ignored, the help page stays unchanged
    }
  }

  public void setURL(URL p_Url, boolean p_New)
  {
    // A null URL falls back to the main help page.
    URL o_Url = null;
    if (p_Url == null)
    {
      try
      {
        o_Url = new File(HELPFILE_PATH + "/" + HELPFILE_PATH + "/_MainWindow.html").toURI().toURL();
      } catch (Exception ex)
      {
        // Ignored, nothing is shown
      }
    } else
    {
      o_Url = p_Url;
    }

    if (o_Url == null)
    {
      return;
    }

    try
    {
      // A JEditorPane fires hyperlink events only when it is not editable, so links depend on this
      // line.
      jEditorPane_Help.setEditable(false);
      // If loading throws, the history code below is skipped, but refreshButtons still runs.
      jEditorPane_Help.setPage(o_Url);

      if (m_Urls.size() > 0)
      {
        // The page at the current history position is not added again; back and next, which
        // refresh the buttons themselves, also end here.
        if (m_Urls.get(m_URLIndex).equals(o_Url))
        {
          return;
        }

        if (p_New)
        {
          // Drop the forward history behind the current position
          for (int intUrl = m_Urls.size() - 1; intUrl > m_URLIndex; intUrl--)
          {
            m_Urls.remove(intUrl);
          }
        }
      }
      // Example: history [A,B,C] at index 0 and a link to D; B and C are removed, D is added,
      // giving [A,D] at index 1. With p_New false the list is never touched.
      if (p_New)
      {
        m_Urls.add(o_Url);

        m_URLIndex = m_Urls.size() - 1;
      }
    } catch (Exception exception)
    {
      // Page could not be shown, ignored
    }
    refreshButtons();
  }

  public void hyperlinkUpdate(HyperlinkEvent e)
  {
    // Only clicks count; hover events (ENTERED, EXITED) are ignored.
    if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
    {
      setURL(e.getURL(), true);
    }
  }

}
