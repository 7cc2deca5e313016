-- Stand-in master script for the URL resolver (see README, Stand-ins): no site scripts are known,
-- so no URL resolves to a script and the app follows the URL's redirects itself.
function resolve_unravel_script(url)
  return nil
end
