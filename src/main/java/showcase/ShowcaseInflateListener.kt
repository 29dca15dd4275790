package showcase

/** Fills a showcase step's view once it is inflated. */
typealias ShowcaseInflateListener = me.toptas.fancyshowcase.listener.OnViewInflateListener
